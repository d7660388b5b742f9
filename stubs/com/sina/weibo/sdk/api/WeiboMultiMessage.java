// Stand-in for the Weibo SDK's share message of several parts
// (com.sina.weibo.sdk.api.WeiboMultiMessage), which no registry serves.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
