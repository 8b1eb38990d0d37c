package com.brivitor.global.upload;

import java.io.File;
import java.util.Comparator;

/**
 * Picks the order of a file listing. Every order puts folders before files; then files go by name
 * (A-Z), by size (smallest first) or by time (oldest first).
 */
public class FileSortFactory {

    public static final int SORT_BY_FOLDER_AND_NAME = 1;
    public static final int SORT_BY_FOLDER_AND_SIZE = 2;
    public static final int SORT_BY_FOLDER_AND_TIME = 3;

    /**
     * @param method one of the SORT_BY_* values; any other value sorts by name
     */
    public static Comparator<File> getWebFileQueryMethod(int method) {
        switch (method) {
            case SORT_BY_FOLDER_AND_SIZE:
                return new SortByFolderAndSize(true, true);
            case SORT_BY_FOLDER_AND_TIME:
                return new SortByFolderAndTime(true, true);
            case SORT_BY_FOLDER_AND_NAME:
            default:
                return new SortByFolderAndName(true, true);
        }
    }
}
