/*
 * Starts a crop screen for an image file and writes the cropped result to a new file under the app
 * cache's "crop" folder, with the result returned to the given fragment.
 */
package net.bravivan.yilive.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.soundcloud.android.crop.Crop;

import java.io.File;

public class CropUtil {

    public static void crop(Context context, String from, Fragment ui){
        // Defaults to a 1:1 aspect ratio, giving a square crop.
        crop(context, from, ui, 1, 1);
    }

    public static void crop(Context context, String from, Fragment ui, int x, int y){
        Uri source = Uri.fromFile(new File(from));
        Crop.of(source, Uri.fromFile(getToFile(context))).withAspect(x,y).start(context, ui);
    }

    private static File getToFile(Context context){
        File toDir = context.getCacheDir();
        File fromDir = new File(toDir, "crop");
        if (!fromDir.exists()){
            fromDir.mkdir();
        }
        // Names the output by the current time in milliseconds with no extension, so each call
        // gets a fresh file in the crop folder.
        return new File(fromDir, System.currentTimeMillis()+"");
    }
}
