/*
 * Keeps one manager per preferences-file name, whose put calls share one editor that is made on
 * demand; nothing is written until commit or apply, which then drop the editor so the next put
 * starts a new one. The session helpers build on this: saveLoginInfo and saveUserInfo put their
 * keys, commit, then have AppConfig load the session, and clearLogin removes every key they write
 * plus a few more. Reads go straight to the preferences and don't see pending changes. Managers
 * are shared by all callers, so a put one caller leaves pending is written by another caller's
 * commit.
 */
package com.melsadex.join.homed.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * One SharedPreferences file with a pending editor: the put methods collect changes and
 * {@link #commit()} or {@link #apply()} writes them, so that changes made through several
 * getInstance calls land together. Without a name the file is {@link AppConfig#prefsName}, which
 * also holds the session (see {@link #saveLoginInfo(Object)}).
 */
public class PrefsManager {
    /**
     * Keyed by file name; the manager is made again when it is asked for with a different
     * application context.
     */
    private static final Map<String, PrefsManager> instances = new HashMap<>();
    private static final String[] SESSION_KEYS = {"userid", "accesstoken", "verifycode", "deviceid", "homeid",
            "sessionkey", "login", "identity", "cacard", "icon_url", "username", "nickname", "rank_name", "super_user",
            "ca_bind_flag", "bound_home_id", "auth_flag", "home_flag", "parent_control_flag", "device_no"};

    private final Context context;
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PrefsManager(Context context, String name) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsManager getInstance(Context context, String name) {
        PrefsManager manager = instances.get(name);
        // After a rebuild, new callers get the new manager, and any changes pending on the old one
        // are no longer reachable through getInstance.
        if (manager == null || manager.context != context.getApplicationContext()) {
            manager = new PrefsManager(context, name);
            instances.put(name, manager);
        }
        return manager;
    }

    public static PrefsManager getInstance(Context context) {
        return getInstance(context, AppConfig.prefsName);
    }

    public static PrefsManager getDefault(Context context) {
        return getInstance(context);
    }

    public static PrefsManager getByName(Context context, String name) {
        return getInstance(context, name);
    }

    public static PrefsManager getPrefs(Context context, String name) {
        return getInstance(context, name);
    }

    public static PrefsManager with(Context context, String name) {
        return getInstance(context, name);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Made by the first put after each commit or apply, and shared by every later put until the
     * next one.
     */
    private SharedPreferences.Editor edit() {
        if (editor == null) editor = preferences.edit();
        return editor;
    }

    public PrefsManager putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    public PrefsManager putLong(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    public PrefsManager putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public PrefsManager putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    /** Puts an Integer, Long, Boolean or String (anything else as its string). */
    public PrefsManager put(String key, Object value) {
        // Checked in this order, so e.g. put("k", 2.5) falls through to the string branch and
        // stores "2.5".
        if (value instanceof Integer) return putInt(key, (Integer) value);
        if (value instanceof Long) return putLong(key, (Long) value);
        if (value instanceof Boolean) return putBoolean(key, (Boolean) value);
        // A null value goes to putString as null, which the SharedPreferences editor treats as
        // removing the key.
        return putString(key, value == null ? null : value.toString());
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * A missing key reads as an empty string, never null.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public boolean commit() {
        // Nothing pending counts as a successful write.
        if (editor == null) return true;
        SharedPreferences.Editor e = editor;
        // Cleared before writing, so the manager takes new puts on a fresh editor even if this
        // commit fails.
        editor = null;
        return e.commit();
    }

    /**
     * Like commit, but the write happens in the background and no result is returned.
     */
    public void apply() {
        if (editor == null) return;
        editor.apply();
        editor = null;
    }

    /** Empties the file at once, dropping pending changes too. */
    public void clear() {
        // Pending puts are discarded first, then the emptied file is written synchronously.
        editor = null;
        edit().clear();
        commit();
    }

    /** Removes the stored session (user, token, device, home, login mark). */
    public void clearLogin() {
        // The removals join the pending editor, so any other pending puts are written along with
        // them.
        for (String key : SESSION_KEYS) edit().remove(key);
        commit();
    }

    public void clearAccount() {
        clearLogin();
    }

    /**
     * Stores the session of a login answer (user_id, access_token, device_id, home_id, verify_code,
     * icon_url) with the changes pending here, and loads it into AppConfig.
     */
    public void saveLoginInfo(Object loginInfo) {
        // Reading the object as a JSON tree takes the fields by their JSON names; an object that
        // doesn't serialize to a JSON object makes getAsJsonObject throw.
        JsonObject json = new Gson().toJsonTree(loginInfo).getAsJsonObject();
        // A missing or null field stores 0 or "", overwriting the old value.
        putLong("userid", getLong(json, "user_id"));
        putString("accesstoken", getString(json, "access_token"));
        putLong("deviceid", getLong(json, "device_id"));
        putLong("homeid", getLong(json, "home_id"));
        putString("verifycode", getString(json, "verify_code"));
        JsonElement icon = json.get("icon_url");
        // Only the icon_140 entry of an icon_url object is kept; without such an object the stored
        // icon stays as it was.
        if (icon != null && icon.isJsonObject()) putString("icon_url", getString(icon.getAsJsonObject(), "icon_140"));
        // Committed before AppConfig.loadSession runs, so the new values are already in the file
        // by then.
        commit();
        AppConfig.loadSession(context);
    }

    /**
     * Stores the names, rank, CA card and the user, home and device flags of the user info in the
     * session, loads them into AppConfig and keeps the info.
     */
    public void saveUserInfo(UserInfoObject userInfo) {
        // A null CA card becomes ""; the other strings are stored as given, where null removes the
        // key.
        putString("cacard", userInfo.getCacard() == null ? "" : userInfo.getCacard());
        putString("username", userInfo.getUser_name());
        putString("nickname", userInfo.getNick_name());
        putString("rank_name", userInfo.getRank_name());
        putInt("super_user", userInfo.getIs_super_user());
        putInt("ca_bind_flag", userInfo.getCa_bind_flag());
        putLong("bound_home_id", userInfo.getBound_home_id());
        putInt("auth_flag", userInfo.getAuth_flag());
        putInt("home_flag", userInfo.getHome_flag());
        putInt("parent_control_flag", userInfo.getParent_control_flag());
        putString("device_no", userInfo.getDevice_no());
        commit();
        AppConfig.loadSession(context);
        // Set only after the file is written and AppConfig has loaded the session.
        MobileApplication.instance.userInfo = userInfo;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // A present element is read as text, so a number comes back as its decimal string, e.g. 42
        // gives "42".
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long getLong(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // An empty string gives 0, like a missing field; otherwise the element is parsed, e.g.
        // "123" or 123 gives 123.
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsLong();
    }
}
