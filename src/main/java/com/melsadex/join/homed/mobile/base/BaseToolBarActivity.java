/*
 * An activity base for screens with a title bar, which gives subclasses the bound title views,
 * helpers to set the title and right-hand text, and a back action on the back area. The fields are
 * filled by BaseToolBarActivity_ViewBinding.
 */
package com.melsadex.join.homed.mobile.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.join.homed.mobile.R;

/**
 * 有ToolBar的基类
 */
public abstract class BaseToolBarActivity extends AbsBaseActivity {
    /**
     * These ids must exist in the subclass layout, because the generated binding looks them up as
     * required views.
     */
    @BindView(R.id.title_text) protected TextView mTitleText;
    @BindView(R.id.title_back_layout) protected View mTitleBackLayout;
    @BindView(R.id.title_back) protected TextView mTitleBackText;
    @BindView(R.id.title_right) protected TextView mTitleRight;
    @BindView(R.id.title_right_icon) protected ImageView mTitleRightIcon;

    protected void setTitleText(String titleText) {
        if (mTitleText != null) {
            mTitleText.setText(titleText);
        }
    }

    /**
     * Setting right text also makes the right label visible, so the label can start hidden in the
     * layout.
     */
    protected void setRightText(String rightText) {
        if (mTitleRight != null) {
            mTitleRight.setText(rightText);
            mTitleRight.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void initListeners() {
        super.initListeners();
        // No null check here: the back area is a required binding and is set before listeners are
        // added.
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
