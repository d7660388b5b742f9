// Stand-in for the iFlytek speech SDK's dictation result (com.iflytek.cloud.RecognizerResult), which
// no registry serves: one piece of the text as the service's JSON ({"sn":..,"ls":..,"ws":[{"cw":[{"w":..}]}]}).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
