/*
 * Hosts one fragment chosen by the "type" int extra. Only type 17 is handled: it puts an
 * AnnualEpgFragment for the "id" string of the "data" bundle extra into the holder container. Any
 * other type, including the default 0, leaves the container empty.
 */
package cn.melsadex.business.common.annualmeeting;

import android.os.Bundle;

import cn.melsadex.business.common.R;

import com.melsadex.join.homed.mobile.BaseActivity;

public class HolderActivity extends BaseActivity {

    private int type;
    private Bundle data;

    public void openFragment(int type) {
        switch(type) {
            case 17:

                AnnualEpgFragment epgFragment = AnnualEpgFragment.newInstance(data.getString("id"));
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_changeinfo, epgFragment)
                        .commit();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_acticity_holder);

        type = getIntent().getIntExtra("type", 0);
        data = getIntent().getBundleExtra("data");

        openFragment(type);
    }
}
