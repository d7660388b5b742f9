/*
 * A fragment base with a title bar that wires the back area to the host activity's back action and
 * sets the title and right-hand text. Listener wiring runs from the initListeners hook that
 * AbsBaseFragment calls in onViewCreated.
 */
package com.melsadex.join.homed.mobile.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.join.homed.mobile.R;

public abstract class BaseToolBarFragment extends AbsBaseFragment {

    @BindView(R.id.title_text) protected TextView mTitleText;
    @BindView(R.id.title_back_layout) protected View mTitleBackLayout;
    @BindView(R.id.title_back) protected TextView mTitleBackText;
    @BindView(R.id.title_right) protected TextView mTitleRight;
    @BindView(R.id.title_right_icon) protected ImageView mTitleRightIcon;

    /**
     * Skips wiring when the back area was not bound.
     */
    protected void setBackClickListener() {
        if (mTitleBackLayout != null) {
            mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // getActivity is only called at click time, while the fragment is attached.
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * The superclass hook runs first, then the back area is wired.
     */
    @Override protected void initListeners() {
        super.initListeners();
        setBackClickListener();
    }

    protected void setTitleText(String titleText) {
        if (mTitleText != null) {
            mTitleText.setText(titleText);
        }
    }

    /**
     * Setting right text also shows the right label.
     */
    protected void setRightText(String rightText) {
        if (mTitleRight != null) {
            mTitleRight.setText(rightText);
            mTitleRight.setVisibility(View.VISIBLE);
        }
    }

}
