/*
 * Hosts MyOrderFragment.newInstance(true) in the shared fragment holder, showing the list of
 * consumption records.
 */
package com.melsadex.join.homed.mobile.pay;

import android.os.Bundle;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.MyOrderFragment;

/**
 * 消费记录: the user's paid orders (MyOrderFragment's paid list); a tap shows the record.
 */
public class PayHistoryListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        // On recreation the fragment manager restores the fragment itself, so the fragment is
        // added only on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, MyOrderFragment.newInstance(true)).commit();
        }
    }
}
