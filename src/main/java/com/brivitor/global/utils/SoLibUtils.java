package com.brivitor.global.utils;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the app's native libraries, each once per process.
 */
public class SoLibUtils {

    private static final Set<String> sLoaded = new HashSet<>();

    /**
     * libName is the file's name without ".so", e.g. "libredfinger2.0"; the library is found on
     * the library path through System.loadLibrary, which takes the name without "lib". A failure
     * is logged and tried again on the next call.
     */
    public static synchronized void loadSo(String libName) {
        if (sLoaded.contains(libName)) {
            return;
        }
        String name = libName.startsWith("lib") ? libName.substring(3) : libName;
        try {
            System.loadLibrary(name);
            sLoaded.add(libName);
        } catch (UnsatisfiedLinkError e) {
            Log.e("SoLibUtils", "loadSo " + libName + ": " + e.getMessage());
        }
    }
}
