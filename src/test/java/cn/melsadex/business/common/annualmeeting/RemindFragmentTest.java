/*
 * Checks that RemindFragment's prompt and lower text follow its type, and that its two buttons
 * report to the listener the type current at the time of the click. The type is 7 at creation and
 * is changed to 1 with setType after the fragment is shown.
 */
package cn.melsadex.business.common.annualmeeting;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.melsadex.business.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindFragmentTest {

    @Test
    public void promptFollowsTypeAndButtonsReportIt() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RemindFragment fragment = RemindFragment.newInstance(7);
        final List<String> clicks = new ArrayList<>();
        fragment.setListener(new RemindFragment.ActionListener() {
            @Override
            public void onPrimaryClick(int type) {
                clicks.add("primary " + type);
            }

            @Override
            public void onSecondaryClick(int type) {
                clicks.add("secondary " + type);
            }
        });
        // commitNow attaches the fragment at once, so getView is ready on the next line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, RemindFragment.TAG).commitNow();

        View root = fragment.getView();
        TextView top = (TextView) root.findViewById(R.id.remind_toptext);
        assertEquals("请问是否购买时移套餐", top.getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.remind_bottomtext).getVisibility());

        // This click comes before setType, so it reports 7; the primary click after it reports 1.
        root.findViewById(R.id.remind_button2).performClick();
        fragment.setType(1);
        root.findViewById(R.id.remind_button).performClick();

        // setType is expected to update the shown view in place: type 1 gets the login prompt, and
        // the lower text turns INVISIBLE.
        assertEquals("本片登录才能观看，立即登录即可观看本视频", top.getText().toString());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.remind_bottomtext).getVisibility());
        assertEquals("[secondary 7, primary 1]", clicks.toString());
    }
}
