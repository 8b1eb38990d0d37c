package brivitor.netlibrary.mode;

/**
 * <p>描述：typed result envelope {code, msg} read by GsonResponseBodyConverter and ResponseHelper</p>
 */
public class ApiResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
