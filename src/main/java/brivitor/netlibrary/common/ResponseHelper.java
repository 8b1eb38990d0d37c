/*
 * Decides whether a decoded ApiResult counts as success: a non-null result passes when its code is
 * 0 or any code from 10001 to 10006.
 */
package brivitor.netlibrary.common;

import brivitor.netlibrary.mode.ApiResult;

/**
 * 解析返回数据的方法
 *
 */
public class ResponseHelper {

    public static boolean isSuccess(ApiResult result) {
        return result != null && (result.getCode() == 0 //成功
                || ignoreSomeIssue(result.getCode()));
    }

    /**
     * 有些问题无所谓，忽略就好
     */
    private static boolean ignoreSomeIssue(int code) {
        boolean isIgnore = false;
        // Codes 10001 to 10006 all give true, and every other code gives false; for example, 10007
        // fails.
        switch (code) {
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10005:
                isIgnore = true;
                break;
            case 10006:
                isIgnore = true;
                break;
            default:
                isIgnore = false;
                break;
        }

        return isIgnore;
    }

}
