/*
 * Hosts one of several "my" pages in R.id.fragment_holder, chosen by the integer "type" extra.
 * onCreate saves the extras and calls showFragment, which maps the type to a fragment class. A
 * static field keeps the live instance for use elsewhere.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melsadex.join.homed.mobile.account.MyOrderFragment;
import com.melsadex.join.homed.mobile.media.BrowseImageFragment;
import com.melsadex.join.homed.mobile.media.PosterFragment;
import com.melsadex.join.homed.mobile.media.SeriesListFragment;
import com.melsadex.join.homed.mobile.parent.MemberFragment;
import com.melsadex.join.homed.mobile.setting.SetFragment;
import com.melsadex.join.homed.mobile.user.FavoriteListFragment;
import com.melsadex.join.homed.mobile.user.HistoryListFragment;
import com.melsadex.join.homed.mobile.user.OfflineListFragment;
import com.melsadex.join.homed.mobile.user.OrderListFragment;

/**
 * 我的相关
 */
public class MyHomeActivity extends BasePageIndicatorActivity {

	/**
	 * Type shown at creation; 101, the history list, is also the default when the intent has no
	 * "type".
	 */
	private int currentType = 101;

	/**
	 * Reads the current fragment first, pops the whole back stack, then replaces the holder only
	 * when the current fragment is not already of the requested class. Asking again for the type
	 * already shown keeps the existing instance, and an unknown type only clears the back stack.
	 */
	public void showFragment(int type)
	{
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		switch(type)
		{
		case 101:
			if(!(current instanceof HistoryListFragment))
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new HistoryListFragment()).commit();
			}
			break;
		case 102:
			if(!(current instanceof FavoriteListFragment))
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new FavoriteListFragment()).commit();
			}
			break;
		case 103:
			if(!(current instanceof OfflineListFragment))
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new OfflineListFragment()).commit();
			}
			break;
		case 104:
			if(!(current instanceof OrderListFragment))
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new OrderListFragment()).commit();
			}
			break;
		case 111:
			if(!(current instanceof HomeTVFragment))
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new HomeTVFragment()).commit();
			}
			break;
		case 105:
			if(!(current instanceof MemberFragment))
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new MemberFragment()).commit();
			}
			break;
		case 110:
			if(!(current instanceof SetFragment))
			{
				Fragment f = SetFragment.newInstance(this);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, f).commit();
			}
			break;
			
		case 112:
			if(!(current instanceof ShareFragment))
			{
				// Receives all intent extras, not the "datas" bundle.
				Fragment f = ShareFragment.newInstance(intentExtras);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, f).commit();
			}
			break;
		case 113:
			if(!(current instanceof FragmentToFamilyMember))
			{
				Fragment f = new FragmentToFamilyMember();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, f).commit();
			}
			break;
		case 107:
			if(!(current instanceof PosterFragment))
			{
				// Types 107, 108 and 109 need the launching intent to carry a "datas" bundle.
				// Types 107 and 108 read its "urls" list, and 108 also reads a "position" that
				// defaults to 0.
				Bundle b = datasArgs;
				Fragment f = PosterFragment.newInstance(b.getStringArrayList("urls"));
				
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, f).commit();
			}
			break;
		case 108:
			if(!(current instanceof BrowseImageFragment))
			{
				Bundle b = datasArgs;
				Fragment f = BrowseImageFragment.newInstance(b.getStringArrayList("urls"), b.getInt("position", 0));
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, f).commit();
			}
			break;
		case 109:
			if(!(current instanceof SeriesListFragment))
			{
				Fragment f = SeriesListFragment.newInstance(datasArgs);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, f).commit();
			}
			break;
			
			case 114:
			if(!(current instanceof MyOrderFragment))
			{
				Fragment f = new MyOrderFragment();
				
				// commitAllowingStateLoss lets this replace run even after the activity state has
				// been saved, where commit would throw.
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, f).commitAllowingStateLoss();
			}
			break;
		}

	}
	
	/**
	 * showFragment reads both fields, so onCreate assigns them before calling it.
	 */
	Bundle datasArgs, intentExtras;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home);
		currentType = getIntent().getIntExtra("type", 101);
		datasArgs = getIntent().getBundleExtra("datas");
		intentExtras = getIntent().getExtras();
		showFragment(currentType);
		
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// Clears the static only while it still points to this activity, so destroying an older
		// instance does not clear a newer one.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	
	/**
	 * The most recently created instance, or null once that instance is destroyed.
	 */
	public static MyHomeActivity instance;

}
