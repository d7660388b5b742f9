/*
 * Drives MessageDialog under Robolectric inside a bare FragmentActivity. The tests check that
 * texts and visibilities set after showing reach the views, that each button hands a result code
 * to the listener and closes the dialog, and that a dialog without a listener still closes but
 * reports nothing. The show helper commits the dialog at once and only then attaches a listener,
 * which appends every code to the shared results list. Each test then reads that list in click
 * order.
 */
package com.melsadex.join.homed.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.widget.DialogResultListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The message dialog's buttons hand their result codes (102 left, 103 middle, 104 right) to the
 * listener, the way the screens use it: show, run the transaction, then set texts and listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    private FragmentActivity activity;
    /**
     * Shared by every dialog shown in one test. JUnit builds a new test instance for each test
     * method, so the list starts empty each time.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private MessageDialog show(int type, String message) {
        MessageDialog dialog = MessageDialog.newInstance(type, message);
        dialog.show(activity.getSupportFragmentManager(), "test");
        // Without running pending transactions the show is only queued, getDialog() would still be
        // null, and the view lookups below would fail.
        activity.getSupportFragmentManager().executePendingTransactions();
        dialog.setOnResultListener(new DialogResultListener() {
            @Override
            public void onResult(int result) {
                results.add(result);
            }
        });
        return dialog;
    }

    /**
     * Searches the dialog's own window, because the dialog's views are not part of the activity's
     * view hierarchy.
     */
    private static TextView view(MessageDialog dialog, int id) {
        Dialog d = dialog.getDialog();
        return (TextView) d.findViewById(id);
    }

    @Test
    public void eachButtonReportsItsCodeAndClosesTheDialog() {
        int[] ids = {R.id.ui1_message_left, R.id.ui1_message_middle, R.id.ui1_message_right};
        // Shows a new dialog for each id, since each click closes the dialog it was made on. After
        // three passes, results holds the left, middle and right codes in that order.
        for (int id : ids) {
            MessageDialog dialog = show(100, null);
            dialog.setTexts("确定要解除绑定吗", "取消", "稍后", "确定");
            dialog.setButtonVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
            view(dialog, id).performClick();
            // Dismissal is also a fragment transaction, so isAdded() only turns false once it has
            // run.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertFalse(dialog.isAdded());
        }
        assertEquals(3, results.size());
        assertEquals(Integer.valueOf(MessageDialog.RESULT_LEFT), results.get(0));
        // Checks the number as well as the constant's name, so changing RESULT_LEFT away from 102
        // fails here.
        assertEquals(Integer.valueOf(102), results.get(0));
        assertEquals(Integer.valueOf(103), results.get(1));
        assertEquals(Integer.valueOf(104), results.get(2));
    }

    @Test
    public void textsAndVisibilitiesSetAfterShowReachTheViews() {
        MessageDialog dialog = show(100, null);
        dialog.setContent("获取信息失败", "取消", "", "重试");
        // Zero is View.VISIBLE, so only the middle button is hidden.
        dialog.setVisibilities(0, 0, View.GONE, 0);
        assertEquals("获取信息失败", view(dialog, R.id.ui1_message_text).getText().toString());
        assertEquals("重试", view(dialog, R.id.ui1_message_right).getText().toString());
        assertEquals(View.GONE, view(dialog, R.id.ui1_message_middle).getVisibility());
        assertEquals(View.VISIBLE, view(dialog, R.id.ui1_message_left).getVisibility());
    }

    @Test
    public void tipShowsItsMessageWithOneButton() {
        // Type 105 with a message shows that message with the right button alone, and that button
        // still reports 104.
        MessageDialog dialog = show(105, "二维码扫描超时！");
        assertEquals("二维码扫描超时！", view(dialog, R.id.ui1_message_text).getText().toString());
        assertEquals(View.GONE, view(dialog, R.id.ui1_message_left).getVisibility());
        assertEquals(View.VISIBLE, view(dialog, R.id.ui1_message_right).getVisibility());
        // The result is already in the list right after the click, without running the dismiss
        // transaction.
        view(dialog, R.id.ui1_message_right).performClick();
        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(104), results.get(0));
    }

    @Test
    public void noListenerNoResult() {
        // Uses the one-argument factory and skips the helper, so no listener is ever set. The
        // click must still close the dialog, shown by its tag no longer being found, and add
        // nothing to results.
        MessageDialog dialog = MessageDialog.newInstance(100);
        dialog.show(activity.getSupportFragmentManager(), "plain");
        activity.getSupportFragmentManager().executePendingTransactions();
        view(dialog, R.id.ui1_message_left).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("plain"));
        assertEquals(0, results.size());
    }
}
