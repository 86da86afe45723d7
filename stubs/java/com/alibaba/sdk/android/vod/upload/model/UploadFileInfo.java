// Stand-in for the Aliyun VOD upload file record (the VOD upload service isn't available here):
// bucket, endpoint and object stay null because no storage is assigned.
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {
    private String filePath;
    private VodInfo vodInfo;
    private String status;
    private String bucket;
    private String endpoint;
    private String object;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public VodInfo getVodInfo() {
        return vodInfo;
    }

    public void setVodInfo(VodInfo vodInfo) {
        this.vodInfo = vodInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBucket() {
        return bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getObject() {
        return object;
    }
}
