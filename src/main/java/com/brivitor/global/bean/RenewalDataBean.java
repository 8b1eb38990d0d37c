/*
 * Mutable record pairing an id, a pad name and residueTime text with a long millisecond count and
 * a boolean selection flag.
 */
package com.brivitor.global.bean;

public class RenewalDataBean {

    private String id;
    private String residueTime;
    /**
     * The accessors isChoice and setChoice follow the JavaBean pattern for a boolean, so bean
     * introspection sees the property as "choice", not "isChoice".
     */
    private boolean isChoice;
    /**
     * A long rather than an int: 30 days is 2,592,000,000 ms, which already exceeds
     * Integer.MAX_VALUE (2,147,483,647).
     */
    private long leftTimeInMilliSecond;
    private String padName;

    public RenewalDataBean(){

    }

    /**
     * Five positional arguments; id, residueTime and padName are all Strings, so swapping them
     * still compiles.
     */
    public RenewalDataBean(String id,String residueTime,boolean isChoice,long leftTimeInMilliSecond,String padName){
        this.id=id;
        this.residueTime=residueTime;
        this.isChoice=isChoice;
        this.leftTimeInMilliSecond=leftTimeInMilliSecond;
        this.padName=padName;
    }

    public String getPadName() {
        return padName;
    }

    public void setPadName(String padName) {
        this.padName = padName;
    }

    public long getLeftTimeInMilliSecond() {
        return leftTimeInMilliSecond;
    }

    public void setLeftTimeInMilliSecond(long leftTimeInMilliSecond) {
        this.leftTimeInMilliSecond = leftTimeInMilliSecond;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResidueTime() {
        return residueTime;
    }

    public void setResidueTime(String residueTime) {
        this.residueTime = residueTime;
    }
}
