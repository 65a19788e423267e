/*
 * Lists the entries of a directory ordered by last-modified time, newest first. listFiles checks
 * that the path is an existing directory, then passes the raw array to sortByLastModified, which
 * sorts it in place and wraps it as a list.
 */
package mibevan.notisave.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    public static ArrayList<File> listFiles(String root) {

        ArrayList<File> inFiles = new ArrayList<File>();

        File folder = new File(root);

        // A missing path or a path to a plain file gives an empty list, never null.
        if(folder.exists() && folder.isDirectory()) {
            inFiles.addAll(sortByLastModified(folder.listFiles()));
        }

        return inFiles;
    }

    // Newest files first.
    private static List<File> sortByLastModified(File[] fileNames) {
        if(fileNames != null && fileNames.length > 1) {
            Arrays.sort(fileNames, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    long l1 = f1.lastModified();
                    long l2 = f2.lastModified();
                    // Larger timestamps sort earlier: with f1 at 900 and f2 at 500, l2 < l1
                    // returns -1, so f1 comes first.
                    if(l2 < l1)
                        return -1;
                    else if(l2 > l1)
                        return 1;
                    else
                        return 0;

                }
            });
        }
        // File.listFiles() returns null when the directory cannot be read, and that case becomes
        // an empty list.
        if(fileNames == null)
            return Collections.emptyList();
        return Arrays.asList(fileNames);
    }
}
