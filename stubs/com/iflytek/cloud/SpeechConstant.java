// Stand-in for the iFlytek speech SDK's parameter names (com.iflytek.cloud.SpeechConstant), which no
// registry serves.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String DOMAIN = "domain";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String ASR_PTT = "asr_ptt";
}
