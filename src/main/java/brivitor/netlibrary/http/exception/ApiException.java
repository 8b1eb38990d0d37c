/*
 * Wraps any failure from a network call in an exception that carries a numeric category code from
 * Error and a short user-facing message in Chinese or English. handleException classifies the
 * throwable by its type and picks the code. It then sets the message according to the language
 * that getLanguageType derives from the device locale, and getDisplayMessage joins message and
 * code for display.
 */
package brivitor.netlibrary.http.exception;

import android.net.ParseException;
import android.os.Build;
import android.os.LocaleList;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 异常类
 */
public class ApiException extends Exception {

    private final int code;
    /**
     * Starts as the wrapped throwable's own message and is overwritten by handleException or
     * setMessage.
     */
    private String message;

    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
        this.message = throwable.getMessage();
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Returns this so a caller can adjust the message and keep using the exception in one
     * expression.
     */
    public ApiException setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * For a parse failure this gives "Parse error(code:1001)".
     */
    public String getDisplayMessage() {
        return message + "(code:" + code + ")";
    }

    /**
     * The type checks run in order and the first match decides the code; anything unmatched
     * becomes OTHER with a generic server-connection message.
     */
    public static ApiException handleException(Throwable error) {
        ApiException ex;
        String language = getLanguageType();
        if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            ex = new ApiException(error, Error.HTTP);
            // The switch has only a default branch, so every HTTP status code gets the same
            // message.
            switch (httpException.code()) {
                default:
                    if (language.equals("zh_CN")) {
                        ex.message = "網絡異常，請稍後再試";
                    } else {
                        ex.message = "Network exception, please try again later";
                    }
                    break;
            }
            return ex;
        } else if (error instanceof JsonParseException
                || error instanceof JSONException
                || error instanceof ParseException) {
            ex = new ApiException(error, Error.PARSE);
            if (language.equals("zh_CN")) {
                ex.message = "解析錯誤";
            } else {
                ex.message = "Parse error";
            }
            return ex;
        } else if (error instanceof ConnectException) {
            ex = new ApiException(error, Error.NETWORK);
            if (language.equals("zh_CN")) {
                ex.message = "網絡錯誤";
            } else {
                ex.message = "Network error";
            }
            return ex;
        } else if (error instanceof SSLHandshakeException) {
            ex = new ApiException(error, Error.SSL);
            if (language.equals("zh_CN")) {
                ex.message = "證書錯誤";
            } else {
                ex.message = "SSL error";
            }
            return ex;
        } else if (error instanceof SocketTimeoutException) {
            ex = new ApiException(error, Error.TIMEOUT);
            if (language.equals("zh_CN")) {
                ex.message = "連接超時";
            } else {
                ex.message = "Connection timeout";
            }
            return ex;
        } else {
            ex = new ApiException(error, Error.OTHER);
            if (language.equals("zh_CN")) {
                ex.message = "連接伺服器失敗";
            } else {
                ex.message = "The connection to server failed";
            }
            return ex;
        }
    }

    /**
     * Category codes stored in code and shown by getDisplayMessage.
     */
    public static class Error {
        public static final int OTHER = 1000;
        public static final int PARSE = 1001;
        public static final int NETWORK = 1002;
        public static final int HTTP = 1003;
        public static final int SSL = 1005;
        public static final int TIMEOUT = 1006;
    }

    /**
     * Returns only "zh_CN" or "en_US": a locale whose string form starts with "zh", such as
     * "zh_TW", maps to "zh_CN", and any other, such as "fr_FR", maps to "en_US".
     */
    public static String getLanguageType() {
        String language = "en_US";
        Locale locale = null;
        // From Android N the first entry of the preferred-locale list is used; older versions fall
        // back to the single default Locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
            if (locale != null) {
                String langType = locale.toString();
                if (langType.substring(0, 2).equals("zh")) {
                    language = "zh_CN";
                }
            }
        } else {
            locale = Locale.getDefault();
            if (locale != null) {
                String langType = locale.toString();
                if (langType.substring(0, 2).equals("zh")) {
                    language = "zh_CN";
                }
            }
        }
        return language;
    }

}
