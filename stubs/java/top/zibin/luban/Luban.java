// Stand-in for the Luban image compressor (not served by any registry): re-encodes images as
// smaller JPEGs in the cache dir on a background thread. Offers the 1.0.x and 1.1.x entry points.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    /** 1.0.x compression level; every level compresses the same way here. */
    public static final int THIRD_GEAR = 3;

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Builder builder;

    private Luban(Context context) {
        builder = new Builder(context);
    }

    /** 1.1.x entry point. */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** 1.0.x entry point. */
    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        builder.load(file);
        return this;
    }

    public Luban putGear(int gear) {
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        builder.setCompressListener(listener);
        return this;
    }

    public void launch() {
        builder.launch();
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreKb = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        public Builder load(String path) {
            files.add(new File(path));
            return this;
        }

        public Builder load(List<String> paths) {
            for (String path : paths) files.add(new File(path));
            return this;
        }

        /** Files no larger than this many KB are passed through unchanged. */
        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Compresses the files loaded since the last launch, one after another on a background
         * thread. For each file onStart, then onSuccess or onError, are posted to the main thread.
         */
        public void launch() {
            final List<File> batch = new ArrayList<>(files);
            files.clear();
            final OnCompressListener callback = listener;
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                for (File file : batch) {
                    main.post(() -> {
                        if (callback != null) callback.onStart();
                    });
                    try {
                        final File result = compress(file);
                        main.post(() -> {
                            if (callback != null) callback.onSuccess(result);
                        });
                    } catch (final Exception e) {
                        main.post(() -> {
                            if (callback != null) callback.onError(e);
                        });
                    }
                }
            }, "luban-compress").start();
        }

        private File compress(File file) throws IOException {
            if (!file.isFile()) throw new IOException("not a file: " + file);
            if (file.length() <= ignoreKb * 1024L) return file;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            if (longSide <= 0) throw new IOException("not an image: " + file);
            // Sample size here is the largest power of two that keeps the long side at 1280 px or
            // more (for example, 5000 px gives 2, so the image decodes at 2500). Luban instead
            // derives it from the image's side ratio and size. EXIF orientation is not applied
            // here either.
            int sampleSize = 1;
            while (longSide / (sampleSize * 2) >= MAX_SIDE) sampleSize *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) throw new IOException("cannot decode: " + file);
            File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
