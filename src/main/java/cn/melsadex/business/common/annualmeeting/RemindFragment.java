/*
 * An overlay that shows a prompt with one or two buttons chosen by an integer type: login
 * required, non-WiFi warning, playback error, purchase offer, and others. onCreateView reads the
 * type from the arguments set by newInstance, binds the views and renders them. setType can switch
 * the prompt later. Both buttons report the current type to an ActionListener. The root view
 * consumes every touch so views underneath the overlay receive none.
 */
package cn.melsadex.business.common.annualmeeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsadex.business.common.R;

public class RemindFragment extends Fragment implements View.OnTouchListener {
    public static String TAG = "RemindFragment";
    private TextView topText, bottomText, button, button2;
    /**
     * Overwritten from the arguments in onCreateView, so this default only matters before then.
     */
    private int type = 1;

    /**
     * Both callbacks receive the type in effect at click time, not the type at creation.
     */
    public interface ActionListener {
        void onPrimaryClick(int type);
        void onSecondaryClick(int type);
    }

    private ActionListener listener;


    /**
     * The type goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment. A fragment built with the plain constructor has no arguments, and onCreateView
     * would fail on getArguments().
     */
    public static RemindFragment newInstance(int type) {

        RemindFragment fragment = new RemindFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Each case sets only the properties it lists, so settings from an earlier type persist. Going
     * from 7 to 1 leaves button2 visible and keeps the white-on-red button style. A type outside
     * 1–9, such as 0, changes nothing.
     */
    void updateView() {
        switch (type) {
            case 3:
                topText.setText("本片为付费视频，订阅后可继续观看");
                button.setText("订购");
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundColor(getResources().getColor(R.color.red));
                // GONE removes the bottom text's space from the layout, unlike the INVISIBLE used
                // by the other cases.
                bottomText.setVisibility(View.GONE);
                break;
            case 7:
                topText.setText("请问是否购买时移套餐");
                button.setText("订购");
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundColor(getResources().getColor(R.color.red));
                // Type 7 is the only case that shows the bottom text.
                bottomText.setVisibility(View.VISIBLE);
                bottomText.setText("如你已是会员，请立即登录同步会员特权");
                button2.setVisibility(View.VISIBLE);
                button2.setText("取消");
                button2.setTextColor(getResources().getColor(R.color.white));
                button2.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 8:
                topText.setText("由于版权问题，频道暂时限播");
                button.setText("刷新重试");
                bottomText.setVisibility(View.INVISIBLE);
                break;
            case 1:
                topText.setText("本片登录才能观看，立即登录即可观看本视频");
                button.setText("立即登录");
                bottomText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // The embedded newline forces the message onto two lines.
                topText.setText("尊敬的用户你正在使用非WIFI网络，\n播放将产生流量费用");
                button.setText("继续播放");
                bottomText.setVisibility(View.INVISIBLE);
                break;
            case 5:
                topText.setText("播放异常，请刷新重试");
                button.setText("刷新重试");
                bottomText.setVisibility(View.INVISIBLE);
                break;
            case 6:
                topText.setText("请问是否购买免除广告套餐");
                button.setText("订购");
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundColor(getResources().getColor(R.color.red));
                button2.setVisibility(View.VISIBLE);
                button2.setText("取消");
                button2.setTextColor(getResources().getColor(R.color.white));
                button2.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 4:
                topText.setText("网络不太给力，请稍后重试");
                button.setText("刷新重试");
                bottomText.setVisibility(View.INVISIBLE);
                break;
            case 9:
                topText.setText("本片需绑定智能卡后观看");
                button.setText("绑定智能卡");
                bottomText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * The four views must be bound before updateView runs, since every case dereferences them.
     */
    public void bindViews(View view) {

        topText = (TextView) view.findViewById(R.id.remind_toptext);
        bottomText = (TextView) view.findViewById(R.id.remind_bottomtext);
        button = (TextView) view.findViewById(R.id.remind_button);
        button2 = (TextView) view.findViewById(R.id.remind_button2);

        updateView();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are silently ignored until setListener has been called.
                if(listener != null)
                    listener.onPrimaryClick(type);
            }
        });


        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onSecondaryClick(type);
            }
        });
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Calling this before onCreateView has bound the views fails inside updateView.
     */
    public void setType(int type) {
        this.type = type;
        updateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        type = getArguments().getInt("type");

        View view = inflater.inflate(R.layout.annual_meeting_fragment_remind, container, false);

        bindViews(view);
        // The touch listener is this fragment; its onTouch consumes every event.
        view.setOnTouchListener(this);

        return view;
    }


    @Override public void onResume() {
        super.onResume();
    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true swallows all touches on the overlay, so nothing beneath it reacts.
        return true;
    }
}
