/*
 * Measures and clears a cache directory. getCacheSize sums file lengths recursively through
 * folderSize and formats the total in binary units. deleteFolderFile either empties a directory or
 * removes it, deleting each entry through FileUtil.delete.
 */
package com.jalvino.around.utils;

import java.io.File;
import java.util.Locale;

public class DataManager {

    /**
     * Total size of the files under dir, e.g. "0B", "512B", "3.4KB", "1.2MB", "2.0GB".
     */
    public static String getCacheSize(File dir) throws Exception {
        double size = folderSize(dir);
        if (size < 1024) {
            return (long) size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int i = -1;
        // Divides by 1024 until the value is below 1024 or the unit is TB, e.g. 1536 bytes gives
        // 1.5KB and 5,000,000 bytes gives 4.8MB; i starts at -1 so the first division selects KB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[i]);
    }

    private static long folderSize(File file) {
        // A null or missing path counts as zero bytes rather than failing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null when the directory can't be read, and that subtree then adds
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything under path, and path itself when deleteThisPath is true.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File root = new File(path);
        if (deleteThisPath) {
            FileUtil.delete(root);
            return;
        }
        File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.delete(child);
            }
        }
    }
}
