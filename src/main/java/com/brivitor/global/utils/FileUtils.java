package com.brivitor.global.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes the folder (or file) at path with everything in it. True when nothing is left there.
     */
    public static boolean deleteDir(String path) {
        File file = new File(path);
        deleteRecursively(file);
        return !file.exists();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Empties the file, creating it when missing. True when the file could be written, which tells
     * whether the storage is writable.
     */
    public static boolean clearInfoForFile(String fileName) {
        File file = new File(fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter writer = new FileWriter(file);
            writer.write("");
            writer.flush();
            writer.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
