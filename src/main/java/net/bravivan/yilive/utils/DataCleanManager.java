/*
 * Measures and empties the app's internal cache folder and, while external storage is mounted, its
 * external cache folder, in both cases by walking the file tree recursively. Measuring and
 * clearing check the same mount state, so the reported size covers the folders that clearing
 * empties. getFormatSize turns the byte total into a short label.
 */
package net.bravivan.yilive.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's caches (internal and external cache folders).
 */
public class DataCleanManager {

    public static long getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // The external cache counts only while storage is mounted; a null external cache folder
        // adds zero, because getFolderSize returns 0 for null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return size;
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Human-readable size, e.g. 1536 gives "1.50KB"; anything under 1 KB shows as "0K".
     */
    public static String getFormatSize(long size) {
        // Divides by 1024 until the value drops below 1024 or reaches TB. For example, 3221225472
        // bytes is 3145728 KB, then 3072 MB, then 3 GB, which shows as "3.00GB". Values beyond
        // that range stay in TB.
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = kiloByte;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    private static long getFolderSize(File file) {
        // A null or missing path counts as zero, a plain file adds its length, and a directory
        // adds the sum of its children.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when a directory cannot be listed, so that folder counts as
        // empty.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside dir; the folder itself stays.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child is emptied first because File.delete removes a directory only when it
                // is empty. A plain file returns from deleteDir at once and is then deleted here.
                deleteDir(child);
                child.delete();
            }
        }
    }
}
