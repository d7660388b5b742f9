package com.melsadex.join.homed.mobile.vodplayer;

import static com.melsadex.join.homed.mobile.LoggedInUser.run;
import static com.melsadex.join.homed.mobile.LoggedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.LoggedInUser;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The on-demand player's jobs, run by a user logged in through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class VodPlayerJobsTest {
    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        user.server.stop();
    }

    /** The player opened for a program, past its pre-roll ad (15 s), playing. */
    private VodPlayerActivity play(String programId, String seriesId) throws Exception {
        VodPlayerActivity player = (VodPlayerActivity) user.open(2, programId, seriesId);
        run(20000);
        return player;
    }

    @Test
    public void programsAndAnEpisodePlayAfterTheirPreRollAd() throws Exception {
        String[][] programs = {{"100001", null, "长风万里"}, {"100003", null, "夜行者"}, {"100005", "300001", "晴天 第1集"}};
        for (String[] program : programs) {
            VodPlayerActivity player = (VodPlayerActivity) user.open(2, program[0], program[1]);
            run(3000);
            assertEquals(View.VISIBLE, player.adMediaController.getVisibility());
            run(17000);
            assertTrue(program[0], player.videoSurface.isPlaying());
            assertEquals(View.GONE, player.adMediaController.getVisibility());
            assertTrue(player.videoSurface.getCurrentPosition() > 0);
            assertEquals(program[2], ((TextView) player.findViewById(R.id.media_controller_tv_video_name)).getText().toString());
            player.finish();
        }
    }
}
