// Stand-in for PRDownloader (com.downloader), which no registry serves: a small working replacement on OkHttp.
package com.downloader;

/** Entry point: PRDownloader.download(url, dirPath, fileName).build() ... start(listener). */
public final class PRDownloader {
    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
