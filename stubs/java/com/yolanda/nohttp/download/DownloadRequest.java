// Stand-in for NoHttp's com.yolanda.nohttp.download.DownloadRequest (a file download: URL to fileFolder/filename);
// not the real library. Range (resume) downloads are not supported: the whole file is always fetched.
package com.yolanda.nohttp.download;

public class DownloadRequest {

    final String url;
    final String fileFolder;
    final String filename;
    final boolean isDeleteOld;
    int connectTimeout = 10000;

    public DownloadRequest(String url, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.fileFolder = fileFolder;
        this.filename = filename;
        this.isDeleteOld = isDeleteOld;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
