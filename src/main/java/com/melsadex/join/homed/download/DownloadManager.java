/*
 * Runs program downloads through a DownloadTaskQueue and a single worker thread. addDownload
 * checks and queues an item, startDownload marks it waiting and hands it to the worker, and
 * download does the transfer while watching the item's status. The status field is how callers and
 * the worker signal each other: pausing sets it, and the copy loop checks it after each block.
 * Each transfer first asks the server for the program's details, then streams the file from the
 * address built from them.
 */
package com.melsadex.join.homed.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads programs for watching offline, one at a time, over WiFi only. A program's file comes
 * from its play address (media/video/get_info's first demand_url with its play token, at the rate
 * chosen) and is saved under the app's files, in "download/&lt;program id&gt;"; its name is kept in the
 * "download" preferences under its id.
 */
public class DownloadManager {
    /** addDownload results. */
    public static final int RESULT_IGNORED = 0;
    public static final int RESULT_NO_WIFI = 1;
    public static final int RESULT_DUPLICATE = 2;
    public static final int RESULT_ADDED = 100;

    private static DownloadManager instance;

    private final DownloadTaskQueue queue = new DownloadTaskQueue();
    /**
     * One thread, so programs download strictly one after another, in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public DownloadTaskQueue getQueue() {
        return queue;
    }

    /**
     * Queues a program at a rate ("normal": the server's default) and starts it when the worker is
     * free. Returns RESULT_IGNORED without a program, RESULT_NO_WIFI off WiFi, RESULT_DUPLICATE if
     * the program is queued already, else RESULT_ADDED.
     */
    public int addDownload(String programId, String rate) {
        if (TextUtils.isEmpty(programId)) {
            return RESULT_IGNORED;
        }
        Context context = MobileApplication.context;
        // A missing application context also gives RESULT_NO_WIFI, because the network type cannot
        // be checked without it.
        if (context == null || NetworkUtils.getNetworkType(context) != NetworkUtils.NETWORK_WIFI) {
            return RESULT_NO_WIFI;
        }
        // Any item still in the queue counts whatever its status, so a finished or failed program
        // is reported as a duplicate rather than fetched again.
        if (queue.find(programId) != null) {
            return RESULT_DUPLICATE;
        }
        // An empty or null rate becomes "normal", which playUrl leaves out of the request.
        VodItem item = new VodItem(programId, TextUtils.isEmpty(rate) ? "normal" : rate);
        queue.add(item);
        startDownload(item);
        return RESULT_ADDED;
    }

    /** Puts the item back in line (waiting) for the worker. */
    public void startDownload(final VodItem item) {
        // Set before submitting so that download's waiting check passes; a pause that comes before
        // the worker reaches the item makes the task return at once.
        item.status = VodItem.STATUS_WAITING;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(item);
            }
        });
    }

    private void download(VodItem item) {
        // Skips items paused or otherwise changed while waiting in line, so after a resume only
        // the newly submitted task does the work.
        if (item.status != VodItem.STATUS_WAITING) {
            return;
        }
        item.status = VodItem.STATUS_DOWNLOADING;
        HttpURLConnection connection = null;
        try {
            File dir = new File(MobileApplication.context.getFilesDir(), "download");
            // The mkdirs result is ignored; a missing directory shows up when the FileOutputStream
            // opens and is caught below.
            dir.mkdirs();
            File file = new File(dir, item.programId);
            item.path = file.getAbsolutePath();
            connection = (HttpURLConnection) new URL(playUrl(item)).openConnection();
            // -1 when the server sends no length, as HttpURLConnection reports it.
            item.totalBytes = connection.getContentLength();
            item.downloadedBytes = 0;
            InputStream in = connection.getInputStream();
            // Overwrites rather than appends, which is why a resumed item starts again from zero
            // bytes.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked after every 16 KB read. Returning here still runs both finally
                    // blocks and leaves the status PAUSED, with a partly written file.
                    if (item.status != VodItem.STATUS_DOWNLOADING) {
                        return;     // paused: resume starts it over
                    }
                    out.write(buffer, 0, n);
                    item.downloadedBytes += n;
                }
            } finally {
                out.close();
                in.close();
            }
            // Reached only when the stream ended without a pause.
            item.status = VodItem.STATUS_DONE;
        } catch (Exception e) {
            Logger.error("download " + item.programId + " failed: " + e);
            // Any failure, whether in the info request, the JSON or the copy, ends here, and the
            // item stays in the queue as failed.
            item.status = VodItem.STATUS_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String playUrl(VodItem item) throws Exception {
        // Two requests per download: get_info gives the name, the addresses and the play token,
        // and the file request is then built from them.
        Uri info = Uri.parse(AppConfig.serverUrl + "media/video/get_info").buildUpon()
                .appendQueryParameter("accesstoken", AppConfig.accessToken)
                .appendQueryParameter("videoid", item.programId).build();
        JSONObject detail = new JSONObject(read(info.toString()));
        // commit writes synchronously, which blocks only the worker thread; the name falls back to
        // the program id.
        MobileApplication.context.getSharedPreferences("download", Context.MODE_PRIVATE).edit()
                .putString(item.programId, detail.optString("video_name", item.programId)).commit();
        // Only the first demand_url is used, and a missing array throws, so the download fails.
        // Example: rate "hd" appends rate=hd, while "normal" adds nothing.
        Uri.Builder builder = Uri.parse(detail.getJSONArray("demand_url").getString(0)).buildUpon()
                .appendQueryParameter("accesstoken", AppConfig.accessToken)
                .appendQueryParameter("programid", item.programId)
                .appendQueryParameter("playtype", "demand")
                .appendQueryParameter("protocol", "http")
                .appendQueryParameter("playtoken", detail.optString("play_token"))
                .appendQueryParameter("verifycode", AppConfig.verifyCode + "");
        if (!"normal".equals(item.rate)) {
            builder.appendQueryParameter("rate", item.rate);
        }
        return builder.build().toString();
    }

    /**
     * Reads the whole body into memory and decodes it as UTF-8. An error status makes
     * getInputStream throw, which fails the download.
     */
    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
