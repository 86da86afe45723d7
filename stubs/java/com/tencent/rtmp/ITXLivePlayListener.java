// Stand-in for the Tencent LiteAV player listener (the SDK needs Android native libraries, not available here).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
