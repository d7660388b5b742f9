// Stand-in for the Weibo SDK's answer to a share request (com.sina.weibo.sdk.api.share.BaseResponse),
// which no registry serves: the result code (WBConstants.ErrorCode), its text and the request's
// transaction.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
