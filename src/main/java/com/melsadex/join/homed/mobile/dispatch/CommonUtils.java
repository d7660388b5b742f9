/*
 * Static helpers with no shared state. parseQuery calls extractQuery to take the text after the
 * '?' and splits it into a key/value map. setPasswordStrength rates a password by its character
 * classes and length, then shows one of the three texts from getPasswordHint in a TextView.
 * isNetworkAvailable checks connectivity through the application-wide context in
 * MobileApplication.appContext.
 */
package com.melsadex.join.homed.mobile.dispatch;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.mobile.application.MobileApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Hard-wired to false, so callers get no runtime switch from here.
     */
    public static boolean isDebugMode() {
        return false;
    }
    /**
     * Levels 0, 1 and 2 give the texts that setPasswordStrength shows for its simple, medium and
     * strong tiers; any other level gives an empty string.
     */
    private static String getPasswordHint(int level) {
        switch(level)
        {
            case 0:
                return "\u5bc6\u7801\u8fc7\u4e8e\u7b80\u5355,\u53ea\u8981\u82b1\u70b9\u65f6\u95f4\uff0c\u5c31\u80fd\u7834\u89e3\u4f60\u7684\u5bc6\u7801\u4e86";
            case 1:
                return "\u5bc6\u7801\u5f3a\u5ea6\u826f\u597d\uff0c\u6807\u51c6\u5b89\u5168\u5bc6\u7801\u4e86";
            case 2:
                return "\u5bc6\u7801\u5f3a\u5ea6\u6781\u9ad8,\u66b4\u529b\u7834\u89e3\u4f60\u7684\u5bc6\u7801\u81f3\u5c11\u89811\u4e07\u5e74\u4ee5\u4e0a\uff01";
            default:
                return "";
        }
    }
    /**
     * 分解url的参数成HashMap
     *
     * @param s
     *            输入的URL
     */
    public static Map<String, String> parseQuery(String s) {
        // An empty map is returned, never null, when the URL has no query. extractQuery calls trim
        // first, so s must be non-null.
        Map<String, String> map = new HashMap<String, String>();
        String query = extractQuery(s);
        if (query == null) {
            return map;
        }
        String[] paramses = query.split("[&]");

        for(String param : paramses)
        {
            // Each pair splits on every '=' and only the first two pieces are used, so "a=b=c"
            // stores a→b. Trailing empty pieces are dropped by split, so "b=" becomes ["b"] and
            // stores b→"", the same as a bare "b". An empty piece from "&&" gives [""] and is
            // skipped.
            String[] params = param.split("[=]");
            if (params.length > 1) {
                // A repeated key keeps the last value seen, e.g. "x=1&x=2" yields x→2.
                map.put(params[0], params[1]);
            } else if (!"".equals(params[0])) {
                map.put(params[0], "");
            }
        }
        return map;
    }


    /**
     * 设置密码强度
     */
    public static void setPasswordStrength(String password, TextView textView) {
        // All three hints are fetched up front, and the checks below pick one. Pattern.matches
        // must match the whole password, so every pattern here must cover it from first to last
        // character.
        final String weakPasswordHint = getPasswordHint(0);
        final String mediumPasswordHint = getPasswordHint(1);
        final String strongPasswordHint = getPasswordHint(2);
        if (!TextUtils.isEmpty(password)) {
            // Weak tier examples: "abcde" is weak by length alone, and "ABCDEFGH" is weak because
            // it is all uppercase despite being 8 long.
            if (TextUtils.isDigitsOnly(password) || Pattern.matches("[A-Z]+$", password)
                    || Pattern.matches("[a-z]+$", password) || Pattern.matches("[^a-zA-Z0-9]", password)
                    || password.length() <= 5) {
                // 密码为纯数字 || 密码为纯大写字母  || 密码为纯小写字母 || 密码为单个特殊符号 || 或密码不足6位
                // 简单
                textView.setText(weakPasswordHint);
            } else if (Pattern.matches("[^a-zA-Z]+$", password)
                    || Pattern.matches("[^a-z0-9]+$", password)
                    || Pattern.matches("[^A-Z0-9]+$", password)
                    || Pattern.matches("[a-zA-Z]+$", password)
                    || Pattern.matches("[a-z0-9]+$", password)
                    || Pattern.matches("[A-Z0-9]+$", password)) {
                // Two character classes reach this branch: up to 7 characters is medium and 8 or
                // more is strong. For example, "abc123" (6, lowercase and digits) gives medium and
                // "abcdefg12" (9) gives strong.
                if (password.length() <= 7) {
                    textView.setText(mediumPasswordHint);
                } else {
                    textView.setText(strongPasswordHint);
                }
            } else {
                // Three or more classes reach this branch. Medium needs under 7 characters and at
                // least one class still missing, e.g. "Ab1xyz" (6, fits [a-zA-Z0-9]+) gives
                // medium. "Ab1!xy" (6, all four classes) fits none of these patterns and gives
                // strong.
                if ((Pattern.matches("[^a-z]+$", password)
                        || Pattern.matches("[^0-9]+$", password)
                        || Pattern.matches("[^A-Z]+$", password)
                        || Pattern.matches("[a-zA-Z0-9]+$", password))
                        && password.length() < 7) {
                    textView.setText(mediumPasswordHint);
                } else {
                    textView.setText(strongPasswordHint);
                }
            }

            // The hint view is shown only for a non-empty password; otherwise it is GONE and takes
            // no layout space.
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on the static MobileApplication.appContext being set. With no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) MobileApplication.appContext
                .getSystemService(MobileApplication.appContext.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.isAvailable();
    }

    /**
     * 从url中切割出参数
     *
     * @param url
     */
    private static String extractQuery(String url) {
        // The query is the text between the first '?' and any second '?', so "a?x=1?y=2" yields
        // "x=1". The result is null when nothing follows the '?', e.g. "a?" splits to ["a"]
        // because split drops trailing empties.
        url = url.trim();
        String query;
        String[] a = url.split("[?]");
        if (url.length() > 1 && a.length > 1 && a[1] != null) {
            query = a[1];
        } else {
            query = null;
        }
        return query;
    }


}
