// Stand-in for the SVGA player's asset parser (the SVGA renderer isn't available here):
// every parse reports onError on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SVGAParser {
    public SVGAParser(Context context) {
    }

    public void parse(String assetName, ParseCompletion completion) {
        if (completion != null) {
            new Handler(Looper.getMainLooper()).post(completion::onError);
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
