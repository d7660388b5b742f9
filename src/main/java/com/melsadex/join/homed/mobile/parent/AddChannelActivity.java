/*
 * Shows one tab per child of the channel type, each tab a MangerChannelListFragment for the given
 * user and that child's id. initData takes the user id from the intent and the channel type from
 * the application. onResume builds the pager and tab strip once, and on later resumes only tells
 * the adapter to refresh.
 */
package com.melsadex.join.homed.mobile.parent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

public class AddChannelActivity extends BaseToolBarActivity {

	TypeListObject.TypeChildren channelType;

	ViewPager viewPager;

	ChannelPagerAdapter pagerAdapter;

	TabPageIndicator tabIndicator;

	/* 用户id */
	private String userId;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		tabIndicator = (TabPageIndicator) findViewById(R.id.channel__indicator);
		viewPager = (ViewPager) findViewById(R.id.channel_pager);
		setTitleText("频道显示管理");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_channel;
	}

	@Override
	protected void initData() {
		super.initData();
		userId = getIntent().getStringExtra("userid");
		channelType = MobileApplication
				.getTypeChildren(AppConfig.channelTypeId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a channel type or its children list nothing is set up, and the pager stays
		// empty.
		if (channelType == null)
			return;
		if (channelType != null && channelType.getChildren() == null)
			return;
		// setViewPager is called after setAdapter, so the indicator is attached to a pager that
		// already has its adapter.
		if (pagerAdapter == null) {
			pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabIndicator.setViewPager(viewPager);
		} else {
			pagerAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Reads channelType's children on every call, so the page count and titles follow the current
	 * list. Pages are created on demand by position.
	 */
	class ChannelPagerAdapter extends FragmentStatePagerAdapter {

		public ChannelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return channelType.getChildren().size();
		}

		@Override
		public Fragment getItem(int position) {

			return MangerChannelListFragment.newInstance(
					userId, channelType.getChildren().get(position).getId());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return channelType.getChildren().get(position).getName();
		}
	}

}
