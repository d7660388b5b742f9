/*
 * Requests go out on one of two paths. get() sends a path under AppConfig.serverUrl through
 * JSONApiHelper and hands back the answer text. call() points ServiceHelper at a full URL, on the
 * account servers or serverUrl, and gets the answer as an object of the given class. Both build
 * their arguments with params(), so every request carries the current access token unless its
 * pairs name "accesstoken" themselves. getUserInfo is the one request that reaches JSONApiHelper
 * with a URL of its own, and the server fields and the token are read as each request is made, not
 * stored here.
 */
package com.melsadex.join.homed.data;

import android.content.Context;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.util.CryptoUtils;
import com.melsadex.join.protocol.a7.ServiceHelper;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.http.ResponseCallback;

/**
 * The app's requests to its server. Each builds its URL from the server fields of AppConfig,
 * sends the access token with its arguments and answers on the main thread through the callback
 * its caller passes (the answer text, or for ServiceHelper callbacks the answer parsed into the
 * class given). Several requests are called under more than one name: those names delegate.
 */
public class ApiClient {
    /**
     * Sent as postersize by the list, detail, recommendation, subject, favourite, history and
     * share requests; getRankList takes its size from its caller instead.
     */
    private static final String POSTER_SIZE = "246x138";
    private static ApiClient instance;

    /**
     * Synchronized so that callers on two threads get the same object; ApiClient keeps no instance
     * fields, so every request works the same through whichever instance is used.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Sends path (under serverUrl) with the access token and the given name/value pairs. */
    private void get(String path, CallbackType type, StringResponseListener listener, Object... pairs) {
        // The context given to JSONApiHelper is null here for every request. Example:
        // getServerTime sends AppConfig.serverUrl + "system/get_time" with accesstoken as its only
        // parameter.
        JSONApiHelper.callJSONAPI(null, type, AppConfig.serverUrl + path, params(pairs), listener);
    }

    /**
     * Answers are not cached; only the getTypeList forms choose a cache type of their own.
     */
    private void get(String path, StringResponseListener listener, Object... pairs) {
        get(path, CallbackType.NoCache, listener, pairs);
    }

    private <T> void call(String url, Class<T> resultClass, ServiceHelper.Callback<T> callback, Object... pairs) {
        // callServiceAsync is passed the parameters but no URL, so the address is the root URL set
        // just before it; keep these two steps in this order.
        ServiceHelper helper = ServiceHelper.getHelper();
        helper.setRootUrl(url);
        helper.callServiceAsync(null, params(pairs), resultClass, callback);
    }

    /** A null value leaves its name out; the access token is sent unless a pair names it. */
    private static RequestParams params(Object... pairs) {
        RequestParams params = new RequestParams();
        boolean token = false;
        // Pairs are read two at a time, and a trailing name without a value is dropped. Example:
        // ("userid", 5, "num", null, "x") puts userid="5", leaves num out, ignores "x", and then
        // adds accesstoken.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // A name counts even with a null value, so passing ("accesstoken", null) sends no
            // token at all, as smartLogin and thirdPartyLogin do, while a non-null value replaces
            // the current token.
            token |= "accesstoken".equals(pairs[i]);
            // Names must be Strings or the cast throws ClassCastException; values go through
            // String.valueOf, so ints and longs are sent as decimal text.
            if (pairs[i + 1] != null) params.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // The token is read from AppConfig at this moment, so a login that changes
        // AppConfig.accessToken applies to the next request built.
        if (!token) params.put("accesstoken", AppConfig.accessToken);
        return params;
    }

    // ---- account ----

    public <T> void smartLogin(Context context, String appId, int accountType, String account, String password,
                               String verifyCode, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        // Goes to accountApiUrl with no access token; the password is passed through
        // CryptoUtils.encryptPassword before it is sent, and devicetype 3 and isforce 1 are fixed
        // values rather than arguments.
        call(AppConfig.accountApiUrl + "account/login", resultClass, callback, "accesstoken", null, "appid", appId,
                "accounttype", accountType, "account", account, "pwd", CryptoUtils.encryptPassword(password),
                "verifycode", verifyCode, "deviceno", DeviceHelper.getDeviceNo(context), "devicetype", 3, "isforce", 1);
    }

    public <T> void thirdPartyLogin(Context context, String unionId, String openId, String openToken, String loginType,
                                    String sex, String nickName, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        // The same token-less account request as smartLogin, for an account of another service
        // given by unionid, openid and its token; devicetype is again fixed at 3.
        call(AppConfig.accountApiUrl + "account/third_login", resultClass, callback, "accesstoken", null,
                "unionid", unionId, "openid", openId, "opentoken", openToken, "logintype", loginType, "sex", sex,
                "nickname", nickName, "deviceno", DeviceHelper.getDeviceNo(context), "devicetype", 3);
    }

    /** Registers a new account: a user name, its password and a phone, with the code sent to that phone. */
    public void register(String userName, String password, String phone, String verifyCode, StringResponseListener listener) {
        get("account/register", listener, "username", userName, "pwd", CryptoUtils.encryptPassword(password),
                "account", phone, "accounttype", 1, "verifycode", verifyCode);
    }

    public void getUserInfo(String userId, StringResponseListener listener) {
        // Built directly because get() only reaches serverUrl. A null or empty userId is turned
        // into null, so params leaves userid out instead of sending an empty value.
        JSONApiHelper.callJSONAPI(null, CallbackType.NoCache, AppConfig.accountServerUrl + "account/user/get_info",
                params("userid", userId == null || userId.isEmpty() ? null : userId), listener);
    }

    public <T> void modifyUserInfo(String field, String value, String userId, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        // Sets one field of the user's data to value on the account server; the answer is parsed
        // into resultClass.
        call(AppConfig.accountServerUrl + "account/user/set_info", resultClass, callback, "field", field, "value", value, "userid", userId);
    }

    /** The phone confirms the login that a TV shows as a QR code. */
    public void qrcodeLogin(String code, String userId, String confirm, StringResponseListener listener) {
        get("account/qrcode_login", listener, "code", code, "userid", userId, "confirm", confirm);
    }

    /** Logs the set-top box with this device number in as the current user. */
    public void loginStb(String deviceNo, String deviceType, String force, StringResponseListener listener) {
        get("account/login_stb", listener, "deviceno", deviceNo, "devicetype", deviceType, "isforce", force);
    }

    /** An account request by path with a device (CA card) number, such as binding a CA card. */
    public <T> void request(int deviceType, String userId, String api, String homeId, String verifyCode, String deviceNo,
                            Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        // api is appended to accountServerUrl as is, so it must be a path under that server; the
        // request carries devicetype, deviceno and the current token.
        call(AppConfig.accountServerUrl + api, resultClass, callback, "devicetype", deviceType, "deviceno", deviceNo);
    }

    /** Binds the device to the account of the given token. */
    public <T> void bindDevice(int deviceType, String userId, String token, String homeId, String verifyCode, String deviceNo,
                               Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        // Passing token under the name accesstoken makes params use it instead of
        // AppConfig.accessToken; a null token sends the request with no token at all.
        call(AppConfig.accountServerUrl + "account/user/bind_device", resultClass, callback, "accesstoken", token,
                "devicetype", deviceType, "deviceno", deviceNo);
    }

    /**
     * Sent through get(), so it goes to serverUrl rather than the account servers, unlike
     * getUserInfo, modifyUserInfo and bindDevice.
     */
    public void verifyIdentity(String name, String idCard, int type, String userId, StringResponseListener listener) {
        get("account/user/verify_identity", listener, "name", name, "idcard", idCard, "type", type, "userid", userId);
    }

    /** The users bound to this device. */
    public void getBindList(StringResponseListener listener) {
        get("account/device/get_bind_users", listener, "deviceno", AppConfig.deviceNo);
    }

    public void unbindUser(long userId, ServiceHelper.Callback<BaseResponse> callback) {
        // deviceno comes from AppConfig.deviceNo, not from an argument, and the answer is parsed
        // into BaseResponse.
        call(AppConfig.accountServerUrl + "account/device/unbind_user", BaseResponse.class, callback,
                "userid", userId, "deviceno", AppConfig.deviceNo);
    }

    // ---- types, programs, details ----

    public void getTypeList(String label, CallbackType type, StringResponseListener listener) {
        get("homed/programtype/get_list", type, listener, "label", label);
    }

    /** The type tree as the user of the given token sees it. */
    public void getTypeList(String token, String label, CallbackType type, StringResponseListener listener) {
        get("homed/programtype/get_list", type, listener, "accesstoken", token, "label", label);
    }

    /**
     * Page index and size go as pageidx and pagenum; a null flag or sortBy is left out of the
     * request.
     */
    public void getProgramList(String label, int pageIndex, int pageNum, String flag, String sortBy, StringResponseListener listener) {
        get("homed/program/get_list", listener, "label", label, "pageidx", pageIndex, "pagenum", pageNum, "flag", flag,
                "sortby", sortBy, "postersize", POSTER_SIZE);
    }

    /**
     * Every argument is text and any null one is left out, so a caller can pass null for the
     * options it does not use.
     */
    public void getRankList(String label, String period, String rankType, String num, String offset, String posterSize,
                            String option, StringResponseListener listener) {
        get("homed/rank/get_list", listener, "label", label, "period", period, "ranktype", rankType, "num", num,
                "offset", offset, "postersize", posterSize, "option", option);
    }

    /**
     * Details of one video with posters at POSTER_SIZE; getVideoInfo sends this same request.
     */
    public void getVideoDetail(String videoId, StringResponseListener listener) {
        get("media/video/get_info", listener, "videoid", videoId, "postersize", POSTER_SIZE);
    }

    public void getVideoInfo(String videoId, StringResponseListener listener) {
        getVideoDetail(videoId, listener);
    }

    public void getEventDetail(String eventId, StringResponseListener listener) {
        get("media/event/get_info", listener, "eventid", eventId, "postersize", POSTER_SIZE);
    }

    public void getEventInfo(String eventId, StringResponseListener listener) {
        getEventDetail(eventId, listener);
    }

    /**
     * Channel ids go under the name chnlid here and in the other channel requests.
     */
    public void getChannelDetail(String channelId, StringResponseListener listener) {
        get("media/channel/get_info", listener, "chnlid", channelId, "postersize", POSTER_SIZE);
    }

    public void getChannelInfo(String channelId, StringResponseListener listener) {
        getChannelDetail(channelId, listener);
    }

    /** A channel's events between two times (seconds), paged. */
    public void getEventList(String channelId, int pageIndex, int pageNum, String startTime, String endTime,
                             String label, String sort, StringResponseListener listener) {
        get("media/event/get_list", listener, "chnlid", channelId, "pageidx", pageIndex, "pagenum", pageNum,
                "starttime", startTime, "endtime", endTime, "label", label, "sort", sort);
    }

    /**
     * Sends exactly the parameters of the eight-argument form.
     */
    public void getEventList(String channelId, int pageIndex, int pageNum, String startTime, String endTime,
                             String label, String sort, int withOrder, StringResponseListener listener) {
        getEventList(channelId, pageIndex, pageNum, startTime, endTime, label, sort, listener);
    }

    /**
     * A series' data one page at a time, with posters at POSTER_SIZE.
     */
    public void getSeriesInfo(String seriesId, int pageIndex, int pageNum, StringResponseListener listener) {
        get("media/series/get_info", listener, "seriesid", seriesId, "pageidx", pageIndex, "pagenum", pageNum,
                "postersize", POSTER_SIZE);
    }

    public <T> void getMonitorInfo(String channelId, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        // Answered as an object of resultClass through ServiceHelper, on serverUrl.
        call(AppConfig.serverUrl + "media/monitor/get_info", resultClass, callback, "chnlid", channelId);
    }

    public void getLimitInfo(String channelId, StringResponseListener listener) {
        get("media/channel/get_limit", listener, "chnlid", channelId);
    }

    /**
     * Carries no argument but the access token.
     */
    public void getServerTime(StringResponseListener listener) {
        get("system/get_time", listener);
    }

    /**
     * The news id goes under the plain name id.
     */
    public void getNewsInfo(String newsId, StringResponseListener listener) {
        get("news/get_info", listener, "id", newsId);
    }

    public <T> void getSubjectInfo(String subjectId, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        // Subject requests go through ServiceHelper, so their answers arrive parsed into
        // resultClass rather than as text.
        call(AppConfig.serverUrl + "subject/get_info", resultClass, callback, "subjectid", subjectId, "postersize", POSTER_SIZE);
    }

    public <T> void getSubjectList(String subjectId, int pageIndex, int pageNum, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        // The programs of a subject, one page at a time.
        call(AppConfig.serverUrl + "subject/get_program_list", resultClass, callback, "subjectid", subjectId,
                "pageidx", pageIndex, "pagenum", pageNum, "postersize", POSTER_SIZE);
    }

    // ---- ads and recommendations ----

    /** The ads of a position ("3042" ...), or of a player for a program id; param is the label. */
    public <T> void getAdList(String position, String param, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        // A null position or param is left out of the request.
        call(AppConfig.serverUrl + "ad/get_list", resultClass, callback, "position", position, "param", param);
    }

    /**
     * getAd and requestAd send exactly the request of getAdList.
     */
    public <T> void getAd(String position, String param, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        getAdList(position, param, resultClass, callback);
    }

    public <T> void requestAd(String position, String param, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        getAdList(position, param, resultClass, callback);
    }

    /**
     * The program id goes in the position field, which is how a player's ads are asked for.
     */
    public <T> void getVideoAdList(String programId, String param, Class<T> resultClass, ServiceHelper.Callback<T> callback) {
        getAdList(programId, param, resultClass, callback);
    }

    /** Programs like the given one. */
    public void getRecommend(String id, int num, String option, StringResponseListener listener) {
        get("recommend/get_recommend_by_id", listener, "id", id, "num", num, "option", option, "postersize", POSTER_SIZE);
    }

    public void getRecommendList(String id, int num, String option, StringResponseListener listener) {
        getRecommend(id, num, option, listener);
    }

    /** The recommended programs of a type's page. */
    public void getRecommendData(String label, String rowType, StringResponseListener listener) {
        get("recommend/get_list", listener, "label", label, "rowtype", rowType, "postersize", POSTER_SIZE);
    }

    /**
     * num is text here, unlike the int num of getRecommend.
     */
    public void getTopRecommend(String label, String num, StringResponseListener listener) {
        get("recommend/get_top", listener, "label", label, "num", num, "postersize", POSTER_SIZE);
    }

    // ---- comments and praise ----

    public void getCommentList(String id, int pageIndex, int pageNum, StringResponseListener listener) {
        get("score/get_history_comment", listener, "id", id, "pageidx", pageIndex, "pagenum", pageNum, "asc", 0);
    }

    public void getComments(String id, int pageIndex, int pageNum, StringResponseListener listener) {
        getCommentList(id, pageIndex, pageNum, listener);
    }

    /** The replies to one comment. */
    public void getChildComments(Context context, String id, String commentId, final ResponseCallback callback) {
        get("score/get_history_comment", new StringResponseListener() {
            // The request asks for page 1 of 100 replies with asc 1, so replies past the hundredth
            // are not fetched.
            @Override
            public void onResponse(String response) {
                // A null answer from the string listener is taken as a failure and reported with
                // no status and no error.
                if (response == null) {
                    callback.onFailure(null, null);
                } else {
                    // 200 is a fixed status given to every non-null answer, not one read from the
                    // server.
                    callback.onSuccess(200, response);
                }
            }
        }, "id", id, "commentid", commentId, "pageidx", 1, "pagenum", 100, "asc", 1);
    }

    public void getCommentReplies(Context context, String id, String commentId, ResponseCallback callback) {
        getChildComments(context, id, commentId, callback);
    }

    /** Praises (operation 1) or criticises (0) a program, channel, news item or star. */
    public void praise(String id, int operation, int type, StringResponseListener listener) {
        get("score/praise", listener, "id", id, "operation", operation, "type", type);
    }

    /** The same for a comment on target. */
    public void praise(String commentId, String targetId, int operation, int type, StringResponseListener listener) {
        get("score/praise", listener, "id", commentId, "targetid", targetId, "operation", operation, "type", type);
    }

    /**
     * Sends the five-argument praise unchanged.
     */
    public void rateComment(String commentId, String targetId, int operation, int type, StringResponseListener listener) {
        praise(commentId, targetId, operation, type, listener);
    }

    public void praiseComment(String commentId, String targetId, int operation, StringResponseListener listener) {
        // Fixes type at 1 for the praise of a comment.
        praise(commentId, targetId, operation, 1, listener);
    }

    /** The star page's praise: its direction 0 is a like (operation 1). */
    public void scorePraise(String starId, int type, int direction, StringResponseListener listener) {
        // Direction 0 becomes operation 1 and any other direction becomes 0; for example,
        // direction 1 sends operation 0, a criticism.
        praise(starId, direction == 0 ? 1 : 0, type, listener);
    }

    /** Takes back the user's praise of id (a comment on targetId when that is given). */
    public void cancelPraise(String id, String targetId, int type, StringResponseListener listener) {
        get("score/cancel_praise", listener, "id", id, "targetid", targetId, "type", type);
    }

    // ---- favourites, history, shares ----

    /**
     * Removes id from the favourites when cancel (the callers pass whether it is a favourite now),
     * else adds it; type 0 lets the server tell it from the id.
     */
    public void updateFavorite(boolean cancel, String id, int type, StringResponseListener listener) {
        get(cancel ? "favorite/cancel" : "favorite/add", listener, "id", id, "type", type);
    }

    /**
     * The two-flag forms that follow all send type 0 and otherwise the same request.
     */
    public void updateFavorite(boolean cancel, String id, StringResponseListener listener) {
        updateFavorite(cancel, id, 0, listener);
    }

    public void operateFavorite(boolean cancel, String id, StringResponseListener listener) {
        updateFavorite(cancel, id, 0, listener);
    }

    public void changeFavorite(boolean cancel, String id, StringResponseListener listener) {
        updateFavorite(cancel, id, 0, listener);
    }

    public void updateSubjectFavorite(boolean cancel, String id, StringResponseListener listener) {
        updateFavorite(cancel, id, 0, listener);
    }

    /** Follows a star (a favourite of type 13), or unfollows it when it is followed now. */
    public void followStar(boolean followed, String starId, int type, StringResponseListener listener) {
        // Type 13 is sent whatever type the caller passes; followed true takes the favorite/cancel
        // path.
        updateFavorite(followed, starId, 13, listener);
    }

    /** The favourites of the given types ("2|4|5"), latest first. */
    public void getFavoriteList(int pageIndex, int pageNum, String type, int desc, StringResponseListener listener) {
        get("favorite/get_list", listener, "pageidx", pageIndex, "pagenum", pageNum, "type", type, "isdesc", desc,
                "postersize", POSTER_SIZE);
    }

    public void getFavorites(int pageIndex, int pageNum, String type, StringResponseListener listener) {
        // Always asks for descending order (isdesc 1).
        getFavoriteList(pageIndex, pageNum, type, 1, listener);
    }

    /**
     * History entries one page at a time, with posters at POSTER_SIZE.
     */
    public void getHistoryList(int pageIndex, int pageNum, StringResponseListener listener) {
        get("history/get_list", listener, "pageidx", pageIndex, "pagenum", pageNum, "postersize", POSTER_SIZE);
    }

    /** Where the user stopped in a video or event (seconds): kept in the history. */
    public void uploadPlayRecord(boolean isEvent, String id, String breakPoint, StringResponseListener listener) {
        get("history/add", listener, "id", id, "type", isEvent ? 4 : 2, "offtime", breakPoint);
    }

    public void reportPlayRecord(boolean isEvent, String id, String breakPoint, StringResponseListener listener) {
        uploadPlayRecord(isEvent, id, breakPoint, listener);
    }

    /** The user starts watching (or reading) id: counted as a play. */
    public void setEnter(String id, StringResponseListener listener) {
        get("statistics/enter", listener, "id", id);
    }

    public void setProgramEnter(String id, StringResponseListener listener) {
        setEnter(id, listener);
    }

    public void reportProgramEnter(String id, StringResponseListener listener) {
        setEnter(id, listener);
    }

    /**
     * A star visit is counted with the same statistics/enter request as a program.
     */
    public void reportStarVisit(String starId, StringResponseListener listener) {
        setEnter(starId, listener);
    }

    /**
     * The counterpart of setEnter, sent to statistics/exit.
     */
    public void setExit(String id, StringResponseListener listener) {
        get("statistics/exit", listener, "id", id);
    }

    public void setProgramExit(String id, StringResponseListener listener) {
        setExit(id, listener);
    }

    public void reportProgramExit(String id, StringResponseListener listener) {
        setExit(id, listener);
    }

    /**
     * type picks which shares are listed; a null one is left out.
     */
    public void getShareList(int pageIndex, int pageNum, String type, StringResponseListener listener) {
        get("share/get_list", listener, "pageidx", pageIndex, "pagenum", pageNum, "type", type, "postersize", POSTER_SIZE);
    }

    /**
     * Both the item id and the share id are sent.
     */
    public void deleteShare(String id, String shareId, StringResponseListener listener) {
        get("share/delete", listener, "id", id, "shareid", shareId);
    }

    // ---- stars ----

    public void getStarInfo(String starId, String name, StringResponseListener listener) {
        get("baike/star/get_info", listener, "id", starId, "name", name);
    }

    /** The stars of a program, or those related to a star. */
    public void getStarList(String id, int pageIndex, int pageNum, String name, String type, StringResponseListener listener) {
        get("baike/star/get_list", listener, "id", id, "pageidx", pageIndex, "pagenum", pageNum, "name", name, "type", type);
    }

    /**
     * The star id goes in the id field, so related stars come from the same request as a program's
     * stars.
     */
    public void getRelatedStarList(String starId, int pageIndex, int pageNum, String name, String type, StringResponseListener listener) {
        getStarList(starId, pageIndex, pageNum, name, type, listener);
    }

    /**
     * Works of a star one page at a time, filtered by contentType.
     */
    public void getRelatedWorks(String starId, int pageIndex, int pageNum, String name, String contentType, StringResponseListener listener) {
        get("baike/star/get_works", listener, "id", starId, "pageidx", pageIndex, "pagenum", pageNum, "contenttype", contentType);
    }

    // ---- event reservations, prices, VIP ----

    /** Cancels (cancel) or reserves the reminder of an event to come. */
    public void updateOrder(boolean cancel, String channelId, String eventId, String startTime, StringResponseListener listener) {
        get(cancel ? "order/cancel" : "order/add", listener, "chnlid", channelId, "eventid", eventId, "starttime", startTime);
    }

    /**
     * Reservations one page at a time, with startTime sent as starttime; a null one is left out.
     */
    public void getOrderList(int pageIndex, int pageNum, String startTime, StringResponseListener listener) {
        get("order/get_list", listener, "pageidx", pageIndex, "pagenum", pageNum, "starttime", startTime);
    }

    /** The prices of a channel (type 1), video (2) or event (3). */
    public void getPriceInfo(String id, String type, StringResponseListener listener) {
        get("feemanager/price/get_info", listener, "id", id, "type", type);
    }

    /**
     * VIP ranking, one page at a time.
     */
    public void getVipRankList(int pageIndex, int pageNum, StringResponseListener listener) {
        get("feemanager/vip/get_rank_list", listener, "pageidx", pageIndex, "pagenum", pageNum);
    }

    /**
     * accountType is sent as text; a null one leaves accounttype out.
     */
    public void queryBalance(String accountType, StringResponseListener listener) {
        get("feemanager/account/query_balance", listener, "accounttype", accountType);
    }
}
