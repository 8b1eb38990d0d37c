/*
 * Plain value holding one control endpoint as an IP string and an int port. The no-argument
 * constructor leaves the IP null and the port 0, and nothing checks the port range.
 */
package com.brivitor.global.bean;

public class ControlInfoBean {
    String controlIp;
    int controlPort;

    public ControlInfoBean(){

    }

    public ControlInfoBean(String controlIp,int controlPort){
        this.controlIp=controlIp;
        this.controlPort=controlPort;
    }

    public String getControlIp() {
        return controlIp;
    }

    public void setControlIp(String controlIp) {
        this.controlIp = controlIp;
    }

    public int getControlPort() {
        return controlPort;
    }

    public void setControlPort(int controlPort) {
        this.controlPort = controlPort;
    }
}
