/*
 * A LinearLayout panel for speech dictation that shows a voice icon, a no-network tip and a row of
 * 13 bars used as a volume meter. Construction inflates the layout, configures an iFlytek
 * SpeechRecognizer and registers a connectivity receiver that switches between the bar row and the
 * no-network tip. startRecognition runs only after the first global layout and once the inflated
 * views exist. The recognizer listener then drives setVoice from volume and joins partial results,
 * keyed by their sn, into voice, which goes to the caller's callback when the last result arrives.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.SpeechTextUtils;
import com.melsadex.join.homed.mobile.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphicVoiceInterface extends LinearLayout{
    String tag;

    RecognitionCallback callback;
    /**
     * These colors are static, so readAttributes on any instance overwrites the values that every
     * instance uses.
     */
    private static int inactiveColor = Color.parseColor("#FFFFFF");
    private static int activeColor = Color.parseColor("#000000");
    private ViewTreeObserver layoutObserver;

    private SpeechRecognizer speakRecog;
    private BroadcastReceiver netReceiver;
    private IntentFilter netFilter;
    private boolean netReceiverRegistered = false;
    /**
     * A LinkedHashMap keeps segments in first-insertion order, so joining the values rebuilds the
     * sentence in order. A repeated sn replaces its text without moving it.
     */
    private HashMap<String,String> voiceTxtCompond = new LinkedHashMap<String ,String>();
    int error = 0;
    LinearLayout rootLayout;

    /**
     * Bar width and margin are in dp, and readAttributes clamps both into the min..max range
     * below.
     */
    private int barWidth = 5;
    private int minBarWidth = 3;
    private int maxBarWidth = 7;
    private int barMargin = 5;
    private int minBarMargin = 3;
    private int maxBarMargin = 7;
    String voice = "";
    /**
     * Set by the first global layout callback and checked by startRecognition before it starts
     * listening.
     */
    private boolean layoutReady = false;
    private int viewWidth = 0;
    private int viewHeight = 0;
    TextView voiceIcon;
    TextView noNetTip;
    LinearLayout dynamicLayout;
    private Context context;

    public GraphicVoiceInterface(Context context){
        super(context);
        this.tag = this.getClass().getSimpleName();
        this.context = context;
        init(context,null);
    }

    public GraphicVoiceInterface(Context context, AttributeSet attr){
        super(context,attr);
        this.tag = this.getClass().getSimpleName();
        this.context = context;
        init(context,attr);
    }

    private void init(final Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        //Initialize Indicating LinearLayout
        this.initLayout();
        SpeechUtility.createUtility(context, "appid=" + "YOUR_IFLYTEK_APPID");
        speakRecog = SpeechRecognizer.createRecognizer(context, null);
        // 设置听写参数
        speakRecog.setParameter("params", null);
        speakRecog.setParameter("domain", "iat");
        speakRecog.setParameter("language", "zh_cn");
        speakRecog.setParameter("accent", "mandarin ");
        speakRecog.setParameter("asr_ptt", "0");
        // The listener is never removed, so it runs on every layout pass but only changes state on
        // the first one.
        layoutObserver = this.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(!layoutReady) {
                    layoutReady = true;
                }

            }
        });

        //add netconnected receiver
        netFilter = new IntentFilter();
        netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); // Network status changed

        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("GraphicVioceInterface", "onReceive action=" + action);

                // A network type of 0 is handled as offline, which hides the bars and shows the
                // tip and the no-network icon.
                if(NetworkUtils.getNetworkType(context) == 0) {
                    if(voiceIcon != null && noNetTip != null && dynamicLayout != null) {
                        voiceIcon.setText(getResources().getString(R.string.icon_no_network));
                        noNetTip.setVisibility(View.VISIBLE);
                        dynamicLayout.setVisibility(View.GONE);
                    }

                } else {
                    if(voiceIcon != null && noNetTip != null && dynamicLayout != null) {
                        voiceIcon.setText(getResources().getString(R.string.icon_voice));
                        noNetTip.setVisibility(View.GONE);
                        dynamicLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Registered here with the constructor's context, so the first onAttachedToWindow skips
        // registration. The flag pairs each later detach and attach with exactly one unregister or
        // register.
        context.registerReceiver(netReceiver, netFilter);
        netReceiverRegistered = true;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!netReceiverRegistered) {
            context.registerReceiver(netReceiver, netFilter);
            netReceiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(netReceiverRegistered) {
            context.unregisterReceiver(netReceiver);
            netReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    private void addBars(LinearLayout viewContainer) {
        // i runs from 0 to 12, giving 13 bars with ids 1 to 13; setVoice and onVolumeChanged rely
        // on exactly these ids and this count. Only bars after the first get a left margin.
        for(int i = 0; i <= 12; i++) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)AppConfig.dpToPx(barWidth), LinearLayout.LayoutParams.MATCH_PARENT);
            View bar = new View(viewContainer.getContext());
            bar.setBackgroundColor(inactiveColor);
            bar.setId(i+1);
            bar.setPadding(0, 0, 0, 0);
            if(i > 0) params.leftMargin=(int)AppConfig.dpToPx(barMargin);
            viewContainer.addView(bar, params);
        }

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index in the DefaultGraphicValue styleable, and each default is
        // the current field value.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DefaultGraphicValue);
        //Reading Attributes
        activeColor = attributes.getColor(2, activeColor);
        inactiveColor = attributes.getColor(4,inactiveColor);
        barWidth = (int)attributes.getDimension(3, barWidth);

        barMargin = (int)attributes.getDimension(0,barMargin);

        // Example: a width of 10 becomes 7 and a width of 1 becomes 3; the margin is clamped the
        // same way.
        if(barWidth < minBarWidth) barWidth = minBarWidth;
        if(barWidth > maxBarWidth) barWidth = maxBarWidth;

        if(barMargin < minBarMargin) barMargin = minBarMargin;
        if(barMargin > maxBarMargin) barMargin = maxBarMargin;
        attributes.recycle();

        System.err.println("--------------color:" + inactiveColor);
        System.err.println("--------------color:" + activeColor);
        System.err.println("--------------color:" + barWidth);
        System.err.println("--------------color:" + barMargin);
    }

    public void initLayout(){
        this.setBackgroundResource(R.color.transparent);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so it stays detached until the posted runnable adds it.
        rootLayout = (LinearLayout)inflater.inflate(R.layout.layout_graphic_voice,null);


        voiceIcon = (TextView)rootLayout.findViewById(R.id.icon_voice);
        IconFontUtils.setIconFont(voiceIcon);

        noNetTip = (TextView)rootLayout.findViewById(R.id.no_netword);

        //set layout not visible
        noNetTip.setVisibility(View.GONE);

        dynamicLayout = (LinearLayout)rootLayout.findViewById(R.id.voice_dynamic_interface);
        addBars(dynamicLayout);
        // The size is read and the view is added later, when the message queue runs the posted
        // runnable, not during initLayout.
        rootLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                viewWidth = rootLayout.getWidth();
                                viewHeight = rootLayout.getHeight();
                                GraphicVoiceInterface.this.addView(rootLayout);
                            }
                        }
        );

    }
    /**
     * Parses the dictation text and returns early if it is empty. Otherwise it stores the text
     * under the result's sn and rebuilds voice from all stored segments. Example: sn "1" with "ab"
     * and then sn "2" with "cd" give voice "abcd". If the JSON fails to parse, sn stays null,
     * which the map accepts as a key.
     */
    public void onRecognizerResult(RecognizerResult results){
        String text = SpeechTextUtils.parseIatResult(results.getResultString());
        if(TextUtils.isEmpty(text)){
            System.out.println("------- text is null");
            return;
        }
        String sn = null;
        try {
            JSONObject recog = new JSONObject(results.getResultString());
            sn = recog.optString("sn");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        voiceTxtCompond.put(sn,text);
        StringBuffer stringBuffer = new StringBuffer();
        for(String key:voiceTxtCompond.keySet()){
            stringBuffer.append(voiceTxtCompond.get(key));
        }
        System.out.println("---------- voice:　" + stringBuffer.toString());
        voice = stringBuffer.toString();
        // voice comes from a StringBuffer, so only the empty case can occur here.
        if( voice == null || voice.length()==0){
            System.out.println("对不起，未识别到您的语音，请重试！");
        }
    };
    public void startRecognition(RecognitionCallback callback){
        System.err.println("---------------" + layoutReady + "  " + (rootLayout == null)  + "  " + (dynamicLayout == null));
        // Returns silently if called before the first layout, leaving the previous callback in
        // place.
        if(!layoutReady || rootLayout == null || dynamicLayout == null){
            return;
        }
        this.setVisibility(View.VISIBLE);
        this.callback = null;

        this.callback = callback;
        // Clears the last session's segments so they are not prepended to the new text.
        voiceTxtCompond.clear();
        error = speakRecog.startListening(recognizerListener);
        // A nonzero code is only printed, and the panel stays visible.
        if (error != 0) {
            System.out.println("---------- 听写失败,错误码："
                    + error);
        } else{
            System.out.println("--------- 请开始说话");
        }

    }

    public void stopRecognition(){
        if(speakRecog!=null) {
            speakRecog.stopListening();
            this.setVisibility(View.GONE);
        }
    }

    public boolean isShowing(){
        return this.getVisibility() == View.VISIBLE;
    }

    public interface RecognitionCallback{
        public void onTextRecognized(String text);
    }

    /**
     * Lights bars 1 through power and resets the rest. Example: power 5 makes bars 1–5 active and
     * bars 6–13 inactive; power 0 or less makes all 13 inactive.
     */
    public void setVoice(int power){
        if(power > 0) {

            for(int i =1; i <= power; i++) {
                View view = (View) dynamicLayout.findViewById(i);
                view.setBackgroundColor(activeColor);
            }
            if(power < 13){
                for(int i = power+1; i <= 13; i++){
                    View view = (View) dynamicLayout.findViewById(i);
                    view.setBackgroundColor(inactiveColor);
                }
            }
        } else {
            for(int i = 1; i <= 13; i++){
                View view = (View) dynamicLayout.findViewById(i);
                view.setBackgroundColor(inactiveColor);
            }
        }
    }

    /**
     * This field initializer runs before the constructor body calls init, so the listener exists
     * before any recognition starts.
     */
    private RecognizerListener recognizerListener = new RecognizerListener(){

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Every result, including the last one, is merged first; then the full text goes to
            // the callback stored by startRecognition, and voice is reset.
            onRecognizerResult(results);
            if(isLast) {
                callback.onTextRecognized(voice);
                voice = "";
            }

        }

        @Override
        public void onEvent(int eventType, int param1, int param2, Bundle bundle) {


        }

        @Override
        public void onError(SpeechError speechError) {
            Log.i(tag,"语音错误error:"+speechError.getErrorCode());
            // For this error code the panel stays visible in no-network mode; any other error
            // hides it.
            if(speechError.getErrorCode() == 10114){
                dynamicLayout.setVisibility(View.GONE);
                noNetTip.setVisibility(View.VISIBLE);
                voiceIcon.setText(getResources().getString(R.string.icon_no_network));
            }
            else{

                setVisibility(GONE);
                System.out.println(speechError.getPlainDescription(true));
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            System.out.println("---------- 结束说话");
            // The collected text is handed over in onResult once the last result arrives.
            setVisibility(GONE);
            // Stops listening explicitly. Results that arrive later still go into
            // voiceTxtCompond.
            speakRecog.stopListening();
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Divides volume by 3 and caps it at 13 bars. Example: volume 20 lights 6 bars, and
            // volume 45 gives 15, which is capped to 13.
            setVoice(Math.min(volume / 3, 13));
        }

    };
}
