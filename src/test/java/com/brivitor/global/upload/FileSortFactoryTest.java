/*
 * Builds three files and a folder in a JUnit temporary folder with chosen sizes and modification
 * times. It sorts copies of that list with each comparator that
 * FileSortFactory.getWebFileQueryMethod returns and compares the resulting names. Every kind lists
 * the folder first and then orders the files by name, by size or by modification time.
 */
package com.brivitor.global.upload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The file browser's listing: folders first, then files in the order the sort kind selects.
 */
public class FileSortFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes size zero bytes and sets the modification time. The assertion fails the test if the
     * file system rejects setLastModified.
     */
    private File file(String name, int size, long modified) throws IOException {
        File f = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        assertTrue(f.setLastModified(modified));
        return f;
    }

    private List<String> sorted(List<File> files, int method) {
        // Sorts a copy, so the same input list serves every kind in turn.
        List<File> copy = new ArrayList<>(files);
        Collections.sort(copy, FileSortFactory.getWebFileQueryMethod(method));
        List<String> names = new ArrayList<>();
        for (File f : copy) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void everyKindListsFoldersFirstThenFilesByItsKey() throws IOException {
        // Base time in epoch milliseconds. The files differ by whole seconds, so a file system
        // that keeps only seconds still holds the order.
        long t = 1_600_000_000_000L;
        // By name x,y,z; by size y,z,x; by time (oldest first, as asked) z,x,y.
        List<File> files = Arrays.asList(file("y", 1, t + 3000), folder.newFolder("dir"), file("x", 3, t + 2000),
                file("z", 2, t + 1000));

        assertEquals(Arrays.asList("dir", "x", "y", "z"), sorted(files, FileSortFactory.SORT_BY_FOLDER_AND_NAME));
        assertEquals(Arrays.asList("dir", "y", "z", "x"), sorted(files, FileSortFactory.SORT_BY_FOLDER_AND_SIZE));
        assertEquals(Arrays.asList("dir", "z", "x", "y"), sorted(files, FileSortFactory.SORT_BY_FOLDER_AND_TIME));
        // The kind UploadFileFragment asks for is by name.
        assertEquals(sorted(files, FileSortFactory.SORT_BY_FOLDER_AND_NAME), sorted(files, 1));
    }
}
