// Stand-in for NoHttp's com.yolanda.nohttp.download.DownloadQueue: downloads each request with HttpURLConnection
// on its own worker thread into fileFolder/filename and posts every callback to the main thread. Not the real library.
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadQueue {

    /**
     * Each add starts its own thread, with no limit and no way to cancel, so onCancel is never
     * called. The real DownloadQueue runs requests on a bounded pool of worker threads and
     * supports cancelling them.
     */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File tmp = null;
                try {
                    File folder = new File(request.fileFolder);
                    if (!folder.isDirectory() && !folder.mkdirs()) {
                        throw new IOException("cannot create folder " + folder);
                    }
                    final File target = new File(folder, request.filename);
                    if (target.exists() && !request.isDeleteOld) {
                        // Keep the existing file.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinish(what, target.getPath());
                            }
                        });
                        return;
                    }
                    conn = (HttpURLConnection) new URL(request.url).openConnection();
                    conn.setConnectTimeout(request.connectTimeout);
                    // The read timeout is fixed at 20 seconds here and not taken from the request,
                    // as NoHttp does.
                    conn.setReadTimeout(20000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + request.url);
                    }
                    final long allCount = conn.getContentLengthLong();
                    final Headers headers = new Headers(conn.getHeaderFields());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // isRange is ignored here: each download starts from byte zero and
                            // reports no resume. Real NoHttp can resume a partial file with a
                            // Range request.
                            listener.onStart(what, false, 0L, headers, allCount);
                        }
                    });
                    tmp = new File(folder, request.filename + ".download");
                    long written = 0;
                    int lastProgress = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            written += n;
                            final int progress = allCount > 0 ? (int) (written * 100 / allCount) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                final long count = written;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(what, progress, count);
                                    }
                                });
                            }
                        }
                    }
                    if (target.exists() && !target.delete()) {
                        throw new IOException("cannot replace " + target);
                    }
                    if (!tmp.renameTo(target)) {
                        throw new IOException("cannot move download to " + target);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(what, target.getPath());
                        }
                    });
                } catch (final Exception e) {
                    if (tmp != null) {
                        tmp.delete();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, e);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
