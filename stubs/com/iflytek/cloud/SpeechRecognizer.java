// Stand-in for the iFlytek speech SDK's dictation (com.iflytek.cloud.SpeechRecognizer), which no
// registry serves. No microphone or cloud service is behind it: it answers as the service would
// while the test user says "新闻联播". Once listening starts, the user is heard one word every
// STEP_MS (a volume and a partial result each), then the service finds the end of speech and
// sends the last result (a full stop unless asr_ptt is "0"). stopListening ends the session early:
// what was said so far is the text, and nothing said yet is the service's "no speech" error.
// Without the record permission the session ends in the recording error. cancel drops the session
// without any answer. Callbacks come on the main thread, as the SDK's do.
package com.iflytek.cloud;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static final String[] WORDS = {"新闻", "联播"};
    private static final long STEP_MS = 300;
    /** The volume of the user's speech, on the SDK's scale of 0 to 30. */
    private static final int SPEAKING_VOLUME = 15;
    /** One 40 ms frame of 16 kHz 16-bit audio; the stand-in records nothing, so it is silent. */
    private static final int FRAME_BYTES = 1280;
    private static final int ERROR_NO_SPEECH = 10118;
    private static final int ERROR_AUDIO_RECORD = 20006;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String punctuation = "1";
    private RecognizerListener listener;
    private int wordsSaid;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    /** initListener: the stand-in is ready at once, so nothing is told. */
    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer(context);
    }

    /** Only asr_ptt changes what the stand-in answers; "params" with null resets it. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            punctuation = "1";
        } else if (SpeechConstant.ASR_PTT.equals(key)) {
            punctuation = value;
        }
        return true;
    }

    /** Returns 0: a session has started, and how it ends comes through the listener. */
    public int startListening(final RecognizerListener listener) {
        cancel();
        this.listener = listener;
        wordsSaid = 0;
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            handler.post(() -> fail(ERROR_AUDIO_RECORD, "录音失败"));
            return 0;
        }
        handler.post(listener::onBeginOfSpeech);
        for (int i = 0; i < WORDS.length; i++) {
            final String word = WORDS[i];
            handler.postDelayed(() -> {
                wordsSaid++;
                listener.onVolumeChanged(SPEAKING_VOLUME, new byte[FRAME_BYTES]);
                listener.onResult(result(wordsSaid, word, false), false);
            }, (i + 1) * STEP_MS);
        }
        handler.postDelayed(this::stopListening, (WORDS.length + 1) * STEP_MS);
        return 0;
    }

    public void stopListening() {
        if (listener == null) {
            return;
        }
        if (wordsSaid == 0) {
            fail(ERROR_NO_SPEECH, "您好像没有说话哦");
            return;
        }
        RecognizerListener ended = end();
        ended.onEndOfSpeech();
        ended.onResult(result(wordsSaid + 1, "0".equals(punctuation) ? "" : "。", true), true);
    }

    public void cancel() {
        end();
    }

    /** Frees the recognizer: the stand-in holds nothing but its session, which ends as with cancel. */
    public boolean destroy() {
        end();
        return true;
    }

    private void fail(int code, String description) {
        end().onError(new SpeechError(code, description));
    }

    /** Ends the session, so that the listener's own calls back into the recognizer find none. */
    private RecognizerListener end() {
        handler.removeCallbacksAndMessages(null);
        RecognizerListener ended = listener;
        listener = null;
        return ended;
    }

    private static RecognizerResult result(int sn, String word, boolean last) {
        try {
            JSONObject cw = new JSONObject().put("sc", 0).put("w", word);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw));
            return new RecognizerResult(new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
