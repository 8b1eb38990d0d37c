/*
 * Orders File objects with non-files grouped before or after regular files, as folderFirst says,
 * then orders entries of the same kind by last-modified time, ascending or descending.
 */
package com.brivitor.global.upload;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;
import java.util.Comparator;

/**
 * 根据文件夹和文件最后修改时间排序
 */
public class SortByFolderAndTime implements Comparator<File> {

    boolean folderFirst;
    boolean ascending;

    public SortByFolderAndTime(boolean folderFirst, boolean ascending) {
        this.folderFirst = folderFirst;
        this.ascending = ascending;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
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
            // Unlike the size comparator, this also compares two directories by lastModified, so
            // folders are sorted among themselves too.
            if (!(lhs.isFile() ^ rhs.isFile())) {
                long l = lhs.lastModified();
                long r = rhs.lastModified();
                // Timestamps 1000 and 2000 give -1 here and 1 in the descending branch below.
                return (l < r ? -1 : (l == r ? 0 : 1));
            }
        } else {
            if (!(lhs.isFile() ^ rhs.isFile())) {
                long l = lhs.lastModified();
                long r = rhs.lastModified();
                return -(l < r ? -1 : (l == r ? 0 : 1));

            }
        }
        return 0;
    }
}
