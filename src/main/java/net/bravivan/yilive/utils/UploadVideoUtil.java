/*
 * Uploads a local video to Alibaba Cloud VOD in two stages. uploadVideo asks the app server for
 * upload credentials and a video id for the path, stores them in fileAuth keyed by that path, then
 * queues the file on the VOD client and starts it. When the client reports that a file has
 * started, the callback sets that path's credentials; on success it removes the entry and reports
 * the videoId. Progress and failures go to the VideoInterface, which must be set before uploading
 * because every callback calls it without a null check.
 */
package net.bravivan.yilive.utils;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传视频
 *
 * <p>
 **/

public class UploadVideoUtil {
    private BaseNotifyFragment fragment;
    private VODUploadClient uploadClient;
    /**
     * These hold only the most recent server response; the values for each file live in fileAuth.
     */
    private String uploadAuth = "";
    private String uploadAddress = "";
    private String videoId = "";
    /**
     * Maps a local file path to {uploadAuth, uploadAddress, videoId}. Entries are removed only on
     * success, so a failed upload leaves its entry in place, and uploading the same path again
     * replaces it.
     */
    private final Map<String, String[]> fileAuth = new ConcurrentHashMap<>();

    public UploadVideoUtil(BaseNotifyFragment fragment) {
        this.fragment = fragment;
        if (fragment != null) {
            // The VOD client needs a context; without a fragment, uploadClient stays null and is
            // never initialised.
            uploadClient = new VODUploadClientImpl(fragment.getContext());
        }
        VODUploadCallback callback = new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                LogUtil.logError("uploadVideo", "onsucceed ------------------" + info.getBucket() + "............." + info.getEndpoint() +
                        "............" + info.getObject() + "........" + info.getVodInfo().getUserData() + "...." + info.getVodInfo().getCoverUrl() + "........" +
                        info.getVodInfo().getTitle() + "........" + info.getVodInfo().getCoverUrl() + ".........." + info.getVodInfo().getDesc());
                // Reports the videoId the server issued for this file's path.
                String[] auth = fileAuth.remove(info.getFilePath());
                videoInterface.onUploadSucceed(auth[2]);
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                LogUtil.logError("uploadVideo", "onfailed ------------------ " + info.getFilePath() + " "+code +" "+message);
                videoInterface.onUploadFailed(info, code, message);
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                LogUtil.logError("uploadVideo", "onProgress ------------------ " + info.getFilePath() + " "+ uploadedSize +" "+totalSize);
                videoInterface.onUploadProgress(info, uploadedSize, totalSize);
            }

            /**
             * token过期
             */
            @Override
            public void onUploadTokenExpired() {
                LogUtil.logError("uploadVideo", "onExpired ------------- ");
                uploadClient.resumeWithAuth("");
            }

            @Override
            public void onUploadRetry(String code, String message) {
                LogUtil.logError("uploadVideo", "onUploadRetry ------------- ");
            }

            @Override
            public void onUploadRetryResume() {
                LogUtil.logError("uploadVideo", "onUploadRetryResume ------------- ");
            }

            /**
             *  文件开始上传
             */
            @Override

            public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                LogUtil.logError("uploadVideo", "onUploadStarted ------------- ");
                // Credentials are handed to the client per file as it starts, using the values
                // stored for that file from uploadVideo's response.
                String[] auth = fileAuth.get(uploadFileInfo.getFilePath());
                // Index 0 is uploadAuth and index 1 is uploadAddress, matching the array built in
                // uploadVideo.
                uploadClient.setUploadAuthAndAddress(uploadFileInfo, auth[0], auth[1]);
                LogUtil.logError("uploadVideo", "file path:" + uploadFileInfo.getFilePath() + ", endpoint: " + uploadFileInfo.getEndpoint() + ", bucket:" + uploadFileInfo.getBucket() + ", object:" + uploadFileInfo.getObject() + ", status:" + uploadFileInfo.getStatus());
            }
        };
        if (uploadClient != null) {
            // Registering the callback here must come before any addFile or start call, or no
            // events would reach this class.
            uploadClient.init(callback);
        }
    }


    /**
     *  上传文件
     */
    public void uploadVideo(String filePath) {
        // With no fragment, the call returns silently and no VideoInterface method is invoked.
        if(fragment!=null) {
            // Two steps: the server first issues uploadAuth, uploadAddress and videoId for this
            // file name, and only then is the file queued and uploaded. A failed request or a
            // non-success response is reported through onUploadFailed with no file info.
            fragment.request(RequestBuilder.post().url("https://api.video-host.example/vod/uploadvideo").addParameter("filename", filePath), new RequestListener() {
                @Override
                public void onSuccess(Response response) {
                    if (response.isSuccess()) {
                        // The response data must be a JSON object holding string fields
                        // uploadAuth, uploadAddress and videoId.
                        uploadAuth = response.getData().getAsJsonObject().get("uploadAuth").getAsString();
                        uploadAddress = response.getData().getAsJsonObject().get("uploadAddress").getAsString();
                        videoId = response.getData().getAsJsonObject().get("videoId").getAsString();
                        fileAuth.put(filePath, new String[]{uploadAuth, uploadAddress, videoId});
                        upload(filePath);
                    } else {
                        videoInterface.onUploadFailed(null, "", "");
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFail(Throwable e) {
                    videoInterface.onUploadFailed(null, "", e.getMessage());
                }
            });
        }
    }

    private VideoInterface videoInterface;

    /**
     * Must be called before uploadVideo, since every upload event is forwarded here.
     */
    public void setVideoInterface(VideoInterface videoInterface) {
        this.videoInterface = videoInterface;
    }

    public interface VideoInterface {
        /**
         * 上传成功，
         */
        void onUploadSucceed(String video_id);

        /**
         * 上传失败
         */
        void onUploadFailed(UploadFileInfo info, String code, String message);

        /**
         * 上传过程
         */
        void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize);
    }

    /**
     * Synchronized on this instance, so one addFile and start pair finishes before another begins.
     * If addFile throws, the error is only printed and start still runs whatever is already
     * queued.
     */
    private synchronized void upload(String filePath) {
        long mCurrentTimestamp = System.currentTimeMillis();
        try {
            uploadClient.addFile(filePath, getVodInfo(mCurrentTimestamp));
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadClient.start();
    }

    /**
     * Title and description come from the timestamp; for example, 123 gives "标题123" and "描述.123".
     * The watermark is turned off.
     */
    private VodInfo getVodInfo(long mCurrentTimestamp) {
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("标题" + mCurrentTimestamp);
        vodInfo.setDesc("描述." + mCurrentTimestamp);
        vodInfo.setIsShowWaterMark(false);
        return vodInfo;
    }
}
