/*
 * Tests DownloadManager's queue rules using Robolectric's ConnectivityManager shadow. The network
 * is switched from none to connected WiFi, and the result code of each addDownload call is checked
 * in order. Pause is then tried on a finished item and a running one.
 */
package com.melsadex.join.homed.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The download queue: programs are queued over WiFi only and once each; pausing takes a running
 * item out of the worker's way and leaves a finished one alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    @Test
    public void queuesOverWifiOnlyAndOncePerProgram() {
        Context context = RuntimeEnvironment.getApplication();
        // The static context is assigned before DownloadManager.getInstance.
        MobileApplication.context = context;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        DownloadManager manager = DownloadManager.getInstance();

        // With no active network even a valid id gets RESULT_NO_WIFI, so "1001" is not queued
        // here. Otherwise the add below would report a duplicate.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(DownloadManager.RESULT_NO_WIFI, manager.addDownload("1001", "normal"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An empty program id is ignored rather than queued.
        assertEquals(DownloadManager.RESULT_IGNORED, manager.addDownload("", "normal"));
        assertEquals(DownloadManager.RESULT_ADDED, manager.addDownload("1001", "1500000"));
        // The same id with another rate is a duplicate, and the queued item keeps its first rate,
        // "1500000".
        assertEquals(DownloadManager.RESULT_DUPLICATE, manager.addDownload("1001", "2500000"));
        assertEquals("1500000", manager.getQueue().find("1001").rate);

        VodItem done = new VodItem("1003", "normal");
        done.status = VodItem.STATUS_DONE;
        // This item was never queued through addDownload; pause is called on it directly, and its
        // done status stays.
        manager.getQueue().pause(done);
        assertEquals(VodItem.STATUS_DONE, done.status);
        VodItem running = new VodItem("1002", "normal");
        running.status = VodItem.STATUS_DOWNLOADING;
        // A downloading item moves to paused.
        manager.getQueue().pause(running);
        assertEquals(VodItem.STATUS_PAUSED, running.status);
    }
}
