/*
 * Checks that VideoSurface holds on to start() and a seek made before its MediaPlayer is prepared
 * and applies both once preparation completes. It also checks how the surface maps a time-shift
 * URL's starttime onto absolute clock times for the end, present and stop positions. Robolectric's
 * ShadowMediaPlayer is given an hour-long medium for the URL, and idling the main looper is what
 * completes preparation.
 */
package com.melsadex.join.mediaplayer;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoSurfaceTest {

    /**
     * start() and a seek to a moment of the time-shift clock, both made while preparing, are
     * handed on to the MediaPlayer once it is prepared.
     */
    @Test
    public void callsBeforePreparedAreHandedOnOncePrepared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri uri = Uri.parse("http://media.test/tstv.m3u8?playtype=timeshift&starttime=20240101100000&endtime=20240101110000");
        // Gives the shadow player a one-hour duration, 3600000 ms, for this exact URI: the length
        // that the end-time and duration checks expect.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Parses the starttime query value with the same pattern to get the absolute start in
        // milliseconds. The seek below aims one minute past it.
        long start = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse("20240101100000").getTime();
        final boolean[] prepared = {false};

        VideoSurface surface = new VideoSurface(activity);
        surface.setOnPreparedListener(new MediaPlayerHandle.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerHandle mp) {
                prepared[0] = true;
            }
        });
        surface.setVideoURI(uri, 4);
        surface.start();
        // The seek target is a clock time. Once prepared, it shows as position 60000 from
        // starttime, and getPresentTime returns it as start + 60000.
        surface.seekTo(start + 60000);

        assertEquals(start, surface.getStartTime());
        assertEquals(0, surface.getEndTime());   // known once prepared
        assertFalse(surface.isInPlaybackState());
        assertFalse(surface.isPlaying());
        assertEquals(0, surface.getCurrentPosition());

        // Idling runs the pending preparation, which fires the listener and replays the held start
        // and seek.
        shadowOf(getMainLooper()).idle();

        assertTrue(prepared[0]);
        assertEquals(start + 3600000, surface.getEndTime());
        assertTrue(surface.isPlaying());
        assertEquals(60000, surface.getCurrentPosition());
        assertEquals(start + 60000, surface.getPresentTime());
        assertEquals(3600000, surface.getDuration());

        surface.stopPlayback();
        assertFalse(surface.isInPlaybackState());
        // After stopPlayback, the present time falls back to exactly the start time.
        assertEquals(0, surface.getPresentTime() - start);
    }
}
