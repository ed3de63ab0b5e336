/*
 * Downloads an image by URL off the UI thread, saves a successful result in the shared disk and
 * memory caches under that URL, and reports to the caller's listener. load records the context,
 * creates a DownloadTask bound to the listener, runs it and starts its timer. Completion,
 * cancellation and timeout all pass through notifyResult, which stops the other paths.
 */
package com.abc.sdk.common.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads with an AsyncTask while a 3-second CountDownTimer runs alongside. If the task has not
 * reported by then, DOWNLOAD_FAIL is sent. Each load has its own task, listener and timer, and its
 * listener hears exactly one result.
 */
public class NetworkImageLoader {

    private DiskImageCache diskCache;

    private MemoryImageCache memoryCache;

    /**
     * This field is shared by all loads and replaced by each load call. onDownloadResult reads it
     * when saving, so it holds the context of the latest load.
     */
    private Context context = null;

    public NetworkImageLoader(DiskImageCache diskCache,
                              MemoryImageCache memoryCache) {
        this.diskCache = diskCache;
        this.memoryCache = memoryCache;
    }

    /**
     * Raw AsyncTask: params[0] is the URL string, and the result is a Bitmap or null.
     */
    class DownloadTask extends AsyncTask {

        private String requestUrl;

        // This load's own listener and timeout, so another load neither takes its result nor
        // stops it.
        private final ImageLoader.ImageLoadListener listener;

        private CountDownTimer timeoutTimer;

        private boolean notified = false;

        DownloadTask(ImageLoader.ImageLoadListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadInBackground(params);
        }

        protected Bitmap downloadInBackground(Object[] params) {
            // Kept for onDownloadResult; AsyncTask makes values set in the background visible to
            // onPostExecute on the UI thread.
            requestUrl = (String) params[0];
            return NetworkImageLoader.this.downloadBitmap(requestUrl);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgress((Integer[]) values);
        }

        protected void onProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Once a task is cancelled, AsyncTask runs onCancelled instead of onPostExecute, so a
            // download that finishes after the timeout is neither cached nor reported. This report
            // is dropped when notified is already set.
            notifyResult(this, ImageLoader.ImageLoadResult.DOWNLOAD_CANCEL, null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            onDownloadResult((Bitmap) o);
        }

        /**
         * AsyncTask任务结束时在UI线程中执行该方法。
         * 如果下载成功，将图片保存在磁盘和内存缓存中并通知结果。
         */
        protected void onDownloadResult(Bitmap bitmap) {
            // The image is cached on disk, then in memory, before notifying, so a listener that
            // loads the same URL again hits memory.
            if (bitmap != null) {
                if (requestUrl != null && !requestUrl.equals("")) {
                    System.out.println("从网络加载图片啦.....");
                    diskCache.saveBitmap(context.getApplicationContext(),
                            requestUrl, bitmap);
                    memoryCache.putBitmap(requestUrl, bitmap);
                    notifyResult(this,
                            ImageLoader.ImageLoadResult.DOWNLOAD_SUCCESS,
                            bitmap);
                }
            } else {
                notifyResult(this, ImageLoader.ImageLoadResult.DOWNLOAD_FAIL,
                        null);
            }
        }
    }

    /**
     * 通知下载结果
     */
    private void notifyResult(DownloadTask task, ImageLoader.ImageLoadResult result, Bitmap bitmap) {
        // The first of timeout, result and cancel is reported; the cancel that follows a timeout
        // is not reported again.
        if (task.notified) {
            return;
        }
        // The flag is set before cancel(true), so the onCancelled that cancel later posts finds it
        // and returns.
        task.notified = true;
        if (task.timeoutTimer != null) {
            task.timeoutTimer.cancel();
        }
        if (!task.isCancelled()) {
            task.cancel(true);
        }
        task.listener.onImageLoaded(result, bitmap);
    }

    /**
     * 下载bitmap。
     */
    public Bitmap downloadBitmap(String urlString) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connect and read each allow 5 s, more than the 3 s timer, so the timer reports a
            // slow server as DOWNLOAD_FAIL first.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            connection.connect();
            int code = connection.getResponseCode();
            // Any status other than 200, or data that does not decode, returns null and so leads
            // to DOWNLOAD_FAIL.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 使用Async方法下载Bitmap对象
     *
     * @param imageName
     *            请求图片的URL地址
     */
    public void load(Context context, String imageName,
                     ImageLoader.ImageLoadListener listener) {
        this.context = context;
        final DownloadTask task = new DownloadTask(listener);
        task.timeoutTimer = new CountDownTimer(1000 * 3, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 3秒未返回结果则视为失败
                NetworkImageLoader.this.notifyResult(task,
                        ImageLoader.ImageLoadResult.DOWNLOAD_FAIL, null);
            }
        };

        // AsyncTask requires execute on the main thread, so load must be called there. With the
        // default serial executor, a task queued behind others is already being timed, so the 3 s
        // count runs from this call, not from the start of its download.
        task.execute(imageName);
        task.timeoutTimer.start();
    }
}
