// Stand-in for the Weibo SDK's text part of a share message (com.sina.weibo.sdk.api.TextObject),
// which no registry serves.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
