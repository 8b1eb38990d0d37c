package brivitor.netlibrary.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Settings store over one SharedPreferences file, whichever instance or Context is used.
 * Writes are synchronous, since a value written is often read at once by the next screen.
 * Objects are kept serialized, so each get(key) returns a fresh copy.
 */
public class SpCache {

    private static final String FILE_NAME = "brivitor_sp_cache";
    private static SpCache instance;
    private final Context appContext;
    private final SharedPreferences sp;

    public SpCache(Context context) {
        appContext = context.getApplicationContext();
        sp = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The shared instance, made anew when the application (as under a new test) is another one. */
    public static synchronized SpCache getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SpCache(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public boolean get(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public long get(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    /** Keeps a Serializable value (for example a HashMap of request parameters). */
    public void put(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            put(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            throw new IllegalArgumentException("Not serializable: " + key, e);
        }
    }

    /** The object stored by put(key, Object), or null when there is none. */
    public Object get(String key) {
        String text = sp.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
