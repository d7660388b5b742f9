/*
 * Hosts a single VideoFragment2 whose factory is chosen by the "type" intent extra: type 2 passes
 * only "label", type 3 also passes "child_label", and type 4 adds AppConfig.epgParam as well. Any
 * other type leaves the inflated layout with no fragment.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;

public class ProgramActivity extends BaseActivity {
    public static String TAG = "ProgramActivity";
    private int contentType = 0 ;
    private int labelId = 0 ;

    /**
     * Static fields shared by every instance; they are reset to empty strings when the user
     * presses back.
     */
    public static String currentType = "" ;
    public static String currentLabel = "" ;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        currentType = "" ;
        currentLabel = "" ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);
        contentType = getIntent().getIntExtra("type",0) ;
        labelId = getIntent().getIntExtra("label",0) ;
        VideoFragment2 fragment = null;
        switch (contentType){
            case 2:
                fragment = VideoFragment2.newInstance(labelId);
                break;
            case 3:{
                int thirdLable = getIntent().getIntExtra("child_label",0) ;
                fragment = VideoFragment2.newInstance(labelId,thirdLable);
                break;
            }
            case 4:{
                int thirdLable = getIntent().getIntExtra("child_label",0) ;
                fragment = VideoFragment2.newInstance(labelId, thirdLable, AppConfig.epgParam);
                break;
            }
            // Returns before any transaction runs, so the container stays empty.
            default:
                return;
        }
        // replace puts the chosen fragment in the fragment_program container, in place of any
        // fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program,fragment).commit();
    }


}
