/*
 * Checks which of PageStateLayout's children is visible while loading, in an error, empty or
 * action state, and for content, and when the layout hides itself. The layout is built straight
 * from an Activity context. setUp looks up its loading view, state view and action button once,
 * and each test inspects those same views after calling the show and hide methods. The state
 * setters return an object whose show() applies the state.
 */
package com.melsadex.join.homed.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Which child the page-state layout shows in each state.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStateLayoutTest {

    private Activity activity;
    private PageStateLayout layout;
    private View loading;
    private View state;
    private TextView action;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The children are found right after construction, so the layout creates them itself, with
        // no parent or XML layout needed.
        layout = new PageStateLayout(activity);
        loading = layout.findViewById(R.id.loading_view);
        state = layout.findViewById(R.id.ui1_state_view);
        action = (TextView) layout.findViewById(R.id.ui1_state_action);
    }

    @Test
    public void loadingShowsOnlyTheLoadingView() {
        // Starts hidden to prove that showLoading makes the layout itself visible again, not only
        // the loading child.
        layout.setVisibility(View.GONE);
        layout.showLoading();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, state.getVisibility());
    }

    @Test
    public void errorStateShowsIconTextAndRetryThatCallsTheListener() {
        final int[] refreshes = {0};
        layout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        // Shows loading first, so the checks below prove the error state replaced it rather than
        // appearing beside it.
        layout.showLoading();
        // The final true asks for a retry action. Clicking that action must call the
        // RefreshListener exactly once.
        layout.setErrorState(android.R.drawable.ic_delete, "服务器异常", true).show();

        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("服务器异常", ((TextView) layout.findViewById(R.id.ui1_state_text)).getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void emptyStateWithoutRetryHasNoButton() {
        // With false there is no retry, so the action button stays GONE.
        layout.setState(android.R.drawable.ic_delete, "暂无数据", false).show();
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(View.GONE, action.getVisibility());
    }

    @Test
    public void actionStateShowsTheActionText() {
        // The action text is given directly and appears on the button, which is shown without any
        // retry flag.
        layout.setStateWithAction(android.R.drawable.ic_delete, "暂无喜爱频道", "立即登录").show();
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("立即登录", action.getText().toString());
    }

    @Test
    public void contentHidesAnOverlayAndKeepsAWrapperWithContent() {
        // With only its own two children, showContent hides the whole layout. Once a page view is
        // added as a further child, the same calls keep both the layout and that view visible.
        layout.showLoading();
        layout.showContent();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, state.getVisibility());
        // Nothing of the page inside: the overlay gets out of the way.
        assertEquals(View.GONE, layout.getVisibility());

        View content = new View(activity);
        layout.addView(content);
        layout.showLoading();
        layout.showContent();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void hidingLoadingOrStateLeavesTheOtherShown() {
        // Hiding the loading view leaves a shown state in place, and the layout disappears only
        // when the state is hidden too. The last check accepts either INVISIBLE or GONE for the
        // loading view.
        layout.setState(android.R.drawable.ic_delete, "x", true).show();
        layout.hideLoading();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.VISIBLE, state.getVisibility());
        layout.hideState();
        assertEquals(View.GONE, layout.getVisibility());
        assertTrue(loading.getVisibility() != View.VISIBLE);
    }
}
