package com.melsadex.join.homed.event;

/**
 * A message posted on the app's bus: a code saying what happened (10000 a purchase was paid,
 * 10001 the CA card was bound or unbound, push codes such as 1101 or -110), the user it is for
 * and its text.
 */
public class MessageEvent {
    private int code;
    private String userId;
    private String message;

    public MessageEvent() {
    }

    public MessageEvent(int code, String userId, String message) {
        this.code = code;
        this.userId = userId;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setType(int code) {
        this.code = code;
    }

    public void setEventType(int code) {
        setType(code);
    }

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }
}
