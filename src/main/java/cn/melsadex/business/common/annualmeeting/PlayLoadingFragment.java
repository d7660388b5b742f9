/*
 * Shows a static loading layout, inflated without attaching it to the container; TAG is a public
 * static name for this fragment.
 */
package cn.melsadex.business.common.annualmeeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melsadex.business.common.R;

public class PlayLoadingFragment extends Fragment {

    public static String TAG = "PlayLoadingFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.annual_meeting_fragment_play_loading, container,false);

        return root;
    }
}
