package brivitor.netlibrary.common;

import com.google.gson.Gson;

/**
 * One shared Gson for the app.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
