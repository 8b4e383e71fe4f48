// Stand-in for PRDownloader (com.downloader), which no registry serves: a small working replacement on OkHttp.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: fetched with OkHttp on a background thread into dirPath/fileName; every callback arrives on the
 * main thread, as PRDownloader delivers them.
 */
public final class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static int nextId = 1;

    private final DownloadRequestBuilder b;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResume;
    private OnPauseListener onPause;
    private OnCancelListener onCancel;
    private OnProgressListener onProgress;

    DownloadRequest(DownloadRequestBuilder b) {
        this.b = b;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) {
        onStartOrResume = l;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener l) {
        onPause = l;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener l) {
        onCancel = l;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener l) {
        onProgress = l;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(OnDownloadListener listener) {
        int id = nextId++;
        if (onStartOrResume != null) main.post(onStartOrResume::onStartOrResume);
        Thread t = new Thread(() -> run(listener), "prdownloader-" + id);
        t.setDaemon(true);
        t.start();
        return id;
    }

    private void run(OnDownloadListener listener) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(b.url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Error e = new Error();
                e.setServerError(true);
                e.setResponseCode(response.code());
                main.post(() -> listener.onError(e));
                return;
            }
            File dir = new File(b.dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + dir);
            long total = body.contentLength(), done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(dir, b.fileName))) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    Progress p = new Progress(done, total);
                    if (onProgress != null) main.post(() -> onProgress.onProgress(p));
                }
            }
            main.post(listener::onDownloadComplete);
        } catch (Exception ex) {
            Error e = new Error();
            e.setConnectionError(true);
            main.post(() -> listener.onError(e));
        }
    }
}
