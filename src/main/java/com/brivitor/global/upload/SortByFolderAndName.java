/*
 * Orders File objects for a listing: entries that are not regular files, such as directories, go
 * before or after regular files depending on folderFirst. Entries of the same kind are ordered by
 * name, ascending or descending.
 */
package com.brivitor.global.upload;

import java.io.File;
import java.util.Comparator;

/**
 * 根据文件夹和文件名排序
 */
public class SortByFolderAndName implements Comparator<File> {

    boolean folderFirst;
    boolean ascending;

    public SortByFolderAndName(boolean folderFirst, boolean ascending) {
        this.folderFirst = folderFirst;
        this.ascending = ascending;
    }

    @Override
    public int compare(File lhs, File rhs) {
        if (folderFirst) {
            if (!lhs.isFile() && rhs.isFile())
                return -1;
            if (lhs.isFile() && !rhs.isFile())
                return 1;
        } else {
            if (!lhs.isFile() && rhs.isFile())
                return 1;
            if (lhs.isFile() && !rhs.isFile())
                return -1;
        }

        if (ascending) {
            // Name comparison uses String.compareTo, so it is case-sensitive: "B" sorts before "a"
            // because uppercase code points are lower.
            if (!(lhs.isFile() ^ rhs.isFile())) return lhs.getName().compareTo(rhs.getName());
        } else {
            if (!(lhs.isFile() ^ rhs.isFile())) return -lhs.getName().compareTo(rhs.getName());
        }
        return 0;
    }

}
