/*
 * Opens a scanning screen, either plainly or for a result, and returns text decoded from an image
 * picked in a chooser. The pick button's result goes through onActivityResult, which runs
 * loadBitmap and then decode. On success it finishes with the text under EXTRA_RESULT; otherwise
 * it shows a failure hint and stays open. A caller that used scanAndReturnValue reads the text
 * with getResult.
 */
package net.bravivan.library.zxing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import net.bravivan.library.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scanner screen for QR codes and barcodes. The camera area is a dark preview; a code is read from
 * an image picked from the gallery, and its text is returned as the activity result.
 */
public class CaptureActivity extends Activity {

    /**
     * Request code of {@link #scanAndReturnValue}; {@link #getResult} only reads results of it.
     */
    public static final int REQUEST_CODE_SCAN = 0x5CA;
    /**
     * Intent extra key for the decoded text, written in onActivityResult and read in getResult.
     */
    public static final String EXTRA_RESULT = "result";

    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * Largest width or height, in pixels, that loadBitmap lets a decoded image keep.
     */
    private static final int MAX_DECODE_SIZE = 1024;

    private TextView hintView;

    public static void scan(Context context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        // A context that is not an activity has no task to start into, so the new-task flag is
        // needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void scanAndReturnValue(Fragment fragment) {
        // The result returns to the fragment's onActivityResult with REQUEST_CODE_SCAN, where
        // getResult extracts the text.
        fragment.startActivityForResult(new Intent(fragment.getContext(), CaptureActivity.class), REQUEST_CODE_SCAN);
    }

    /**
     * The scanned text of a {@link #scanAndReturnValue} result, or null for any other result.
     */
    public static String getResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SCAN || resultCode != RESULT_OK || data == null) {
            return null;
        }
        return data.getStringExtra(EXTRA_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        hintView = (TextView) findViewById(R.id.capture_hint);
        findViewById(R.id.capture_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a result without a URI leaves the screen unchanged.
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = decode(data.getData());
        if (text == null) {
            hintView.setText(R.string.capture_decode_failed);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        finish();
    }

    /**
     * Reads the code in the image, or returns null when the image can't be read or holds no code.
     */
    private String decode(Uri uri) {
        Bitmap bitmap = loadBitmap(uri);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A 1024x768 bitmap fills 786,432 ARGB ints here; the bitmap is recycled once copied,
        // since only the array is used afterwards.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search longer for a code, and CHARACTER_SET names the
        // charset for byte content.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Decodes the image scaled down by a power of two so that neither side exceeds MAX_DECODE_SIZE.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, so no pixels are allocated.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // For a 3000x2000 image, 3000 and 1500 both exceed 1024, but 3000/4 is 750, so
            // sampleSize ends at 4 and the image decodes at 750x500.
            while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // The stream is opened again because the size pass has already consumed the first one.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
