package com.melsadex.join.homed.mobile.parent;

import android.os.Bundle;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;

/**
 * 家长控制: the members of the home; a tap on one sets which channels that member may see.
 */
public class MemberListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, MemberFragment.newInstance(true)).commit();
        }
    }
}
