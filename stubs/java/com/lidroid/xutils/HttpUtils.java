// Stand-in for xUtils 2's HttpUtils, written for this app's calls: real HTTP with
// HttpURLConnection on a thread pool, callbacks on the main looper.
// Setting: the system property "api.server" (e.g. http://127.0.0.1:8089), when set, replaces the
// scheme, host and port of every request URL; the path and query are kept.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService pool;
    private int poolSize = 3;
    private int retryCount;
    private int timeout = 15000;

    public HttpUtils configRequestRetryCount(int count) {
        retryCount = count;
        return this;
    }

    /** Only GET replies would be cached; the app sends POSTs, so nothing is kept. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public synchronized HttpUtils configRequestThreadPoolSize(int size) {
        poolSize = size;
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
        return this;
    }

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        run(callBack, new Job<String>() {
            public String call() throws IOException, HttpException {
                HttpURLConnection c = open(method, url, params);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(c.getInputStream(), out, 0, null);
                return out.toString("UTF-8");
            }
        });
    }

    /** GET url into target (parent folders made); autoResume and autoRename are not done. */
    public void download(final String url, final String target, final RequestParams params,
                         boolean autoResume, boolean autoRename, final RequestCallBack<File> callBack) {
        run(callBack, new Job<File>() {
            public File call() throws IOException, HttpException {
                HttpURLConnection c = open(HttpMethod.GET, url, params);
                File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                copy(c.getInputStream(), new FileOutputStream(file), c.getContentLength(), callBack);
                return file;
            }
        });
    }

    /** The URL with scheme, host and port taken from the "api.server" property when it is set. */
    static String rewrite(String url) throws IOException {
        String server = System.getProperty("api.server");
        return server == null || server.length() == 0 ? url
                : server.replaceAll("/+$", "") + new URL(url).getFile();
    }

    private interface Job<T> {
        T call() throws IOException, HttpException;
    }

    private <T> void run(final RequestCallBack<T> callBack, final Job<T> job) {
        executor().execute(new Runnable() {
            public void run() {
                HttpException error;
                for (int tries = 0; ; tries++) {
                    try {
                        final ResponseInfo<T> info = new ResponseInfo<T>(job.call());
                        main.post(new Runnable() {
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                        return;
                    } catch (HttpException e) {
                        error = e;
                        break;
                    } catch (IOException e) {
                        error = new HttpException(e);
                        if (tries >= retryCount) {
                            break;
                        }
                    }
                }
                final HttpException e = error;
                main.post(new Runnable() {
                    public void run() {
                        callBack.onFailure(e, e.getMessage());
                    }
                });
            }
        });
    }

    private synchronized ExecutorService executor() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return pool;
    }

    /** Sends the request; a form POST is url-encoded, one with a body entity is multipart. */
    private HttpURLConnection open(HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        String form = params == null ? "" : params.toForm();
        if (method == HttpMethod.GET && form.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(rewrite(url)).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestMethod(method.name());
        if (method == HttpMethod.POST) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (params != null && params.getBodyEntity() != null) {
                c.setRequestProperty("Content-Type", params.getBodyEntity().getContentType());
                params.getBodyEntity().writeTo(body, params.getBodyParams());
            } else {
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                body.write(form.getBytes("UTF-8"));
            }
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(body.size());
            OutputStream out = c.getOutputStream();
            body.writeTo(out);
            out.close();
        }
        int code = c.getResponseCode();
        if (code < 200 || code > 299) {
            throw new HttpException(code, "HTTP " + code + " " + c.getResponseMessage());
        }
        return c;
    }

    /** Copies in to out; with a callback and a known total, reports each whole percent reached. */
    private void copy(InputStream in, OutputStream out, final long total,
                      final RequestCallBack<?> callBack) throws IOException {
        try {
            byte[] buf = new byte[8192];
            long current = 0;
            long shown = -1;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                current += n;
                if (callBack != null && total > 0 && current * 100 / total != shown) {
                    shown = current * 100 / total;
                    final long now = current;
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onLoading(total, now, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
