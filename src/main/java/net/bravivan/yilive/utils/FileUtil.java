package net.bravivan.yilive.utils;

import android.app.Activity;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import net.bravivan.library.utils.Utils;

/**
 * File name helpers.
 */
public class FileUtil {

    /**
     * Extensions a meeting file may have: images and office documents.
     */
    private static final List<String> SUFFIXES = Arrays.asList("jpg", "png", "zip", "doc", "docx",
            "xls", "xlsx", "ppt", "pptx");

    /**
     * Lower-case extension without the dot, e.g. "a/b.PNG" gives "png"; "" when there is none.
     */
    public static String getEndSuffix(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }

    /**
     * Whether the file has one of the accepted extensions.
     */
    public static boolean isSuffix(String path) {
        return SUFFIXES.contains(getEndSuffix(path));
    }

    /**
     * Local path of a picked file's Uri, or null.
     */
    public static String getFilePathFromUri(Activity activity, Uri uri) {
        return Utils.uriToFile(activity, uri);
    }
}
