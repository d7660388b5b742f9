package com.melsadex.join.homed.mobile;

/**
 * Base of the activities that host one page fragment at a time in R.id.fragment_holder
 * (MyHomeActivity picks the page from the "type" extra).
 */
public class BasePageIndicatorActivity extends BaseActivity {
}
