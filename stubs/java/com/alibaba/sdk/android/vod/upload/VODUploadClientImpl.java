// Stand-in for the Aliyun VOD upload client (the VOD upload service isn't available here): keeps the
// added files, and start() reports each new one as started and then failed, on the main thread.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Aliyun client, nothing is ever uploaded: the context and both auth calls are ignored,
 * and start() marks each file FAILURE at once, so a later start() skips it.
 */
public class VODUploadClientImpl implements VODUploadClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        UploadFileInfo info = new UploadFileInfo();
        info.setFilePath(filePath);
        info.setVodInfo(vodInfo);
        info.setStatus("INIT");
        files.add(info);
    }

    @Override
    public void start() {
        for (UploadFileInfo info : files) {
            if (!"INIT".equals(info.getStatus())) {
                continue;
            }
            info.setStatus("FAILURE");
            mainHandler.post(() -> {
                VODUploadCallback cb = callback;
                if (cb != null) {
                    cb.onUploadStarted(info);
                    cb.onUploadFailed(info, "NoService", "no VOD service here");
                }
            });
        }
    }

    @Override
    public void resumeWithAuth(String uploadAuth) {
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
    }
}
