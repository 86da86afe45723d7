// Stand-in for the LiteAV short-video demo file record (the video editor isn't available here).
package com.tencent.liteav.demo.shortvideo.choose;

import java.io.Serializable;

public class TCVideoFileInfo implements Serializable {
    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
