package com.melsadex.join.mobile.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.entity.UserInfoObject;

import java.util.List;

/**
 * The Application: the app context under the names the code uses, the program-type tree that the
 * screens load (label "0") and look up by id and by label position, the session's user info and
 * the reservation alarm.
 */
public class MobileApplication extends Application {

    /** Action of the broadcast that a reservation alarm sends when its event is about to start. */
    public static final String ACTION_ORDER_ALARM = "com.melsadex.join.homed.ORDER_ALARM";

    public static MobileApplication instance;
    public static MobileApplication app;
    public static MobileApplication application;
    public static MobileApplication session;
    public static MobileApplication cache;
    public static Context context;
    public static Context appContext;

    /** The root of the program-type tree, under each name the screens read it by. */
    public TypeChildren typeRoot;
    public TypeChildren rootType;
    public TypeChildren typeList;
    public TypeChildren tabViews;
    /** The label that the user is browsing; players send its id with their actions. */
    public TypeChildren currentLabel;
    public UserInfoObject userInfo;
    /** The guest login in progress, if any. */
    public Object loginTask;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = app = application = session = cache = this;
        context = appContext = this;
        AppConfig.init(this);
    }

    /** Sets the root of the program-type tree (null forgets it). */
    public static void setTypeRoot(TypeChildren root) {
        instance.typeRoot = instance.rootType = instance.typeList = instance.tabViews = root;
    }

    public static void setTypeChildren(TypeChildren root) {
        setTypeRoot(root);
    }

    public static void setDefaultType(TypeChildren root) {
        setTypeRoot(root);
    }

    public static void setTabViews(TypeChildren root) {
        setTypeRoot(root);
    }

    public static void saveLabelType(TypeChildren root) {
        setTypeRoot(root);
    }

    public static void saveChannelType(TypeChildren root) {
        setTypeRoot(root);
    }

    /** The type with this id anywhere in the tree, or null. */
    public static TypeChildren getTypeById(long id) {
        return find(instance.typeRoot, id, false);
    }

    public static TypeChildren getTypeChildren(long id) {
        return getTypeById(id);
    }

    public static TypeChildren getTypeByLabel(long id) {
        return getTypeById(id);
    }

    public static TypeChildren getType(long id) {
        return getTypeById(id);
    }

    public static TypeChildren getLabel(long id) {
        return getTypeById(id);
    }

    public static TypeChildren getColumnInfo(long id) {
        return getTypeById(id);
    }

    public static TypeChildren findChannelType(long id) {
        return getTypeById(id);
    }

    public TypeChildren findProgramType(long id) {
        return getTypeById(id);
    }

    /** The first type in the tree with this label position, or null. */
    public static TypeChildren findTypeByLabelPosition(int labelPosition) {
        return find(instance.typeRoot, labelPosition, true);
    }

    public static TypeChildren findTypeByLabel(int labelPosition) {
        return findTypeByLabelPosition(labelPosition);
    }

    public static TypeChildren getLabelType(int labelPosition) {
        return findTypeByLabelPosition(labelPosition);
    }

    private static TypeChildren find(TypeChildren type, long key, boolean byPosition) {
        if (type == null) return null;
        if (byPosition ? type.getLabelPosition() == key : type.getId() == key) return type;
        List<TypeChildren> children = type.getChildren();
        if (children == null) return null;
        for (TypeChildren child : children) {
            TypeChildren found = find(child, key, byPosition);
            if (found != null) return found;
        }
        return null;
    }

    /** Sets an alarm that fires AppConfig.orderLeadTime seconds before the reserved event starts. */
    public void setAlarm(OrderListObject.OrderInfo info) {
        Intent intent = new Intent(ACTION_ORDER_ALARM).setPackage(getPackageName());
        intent.putExtra("eventid", info.getEvent_id());
        intent.putExtra("eventname", info.getEvent_name());
        intent.putExtra("channelid", info.getChnl_id());
        intent.putExtra("channelname", info.getChnl_name());
        intent.putExtra("starttime", info.getStart_time());
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, (info.getStart_time() - AppConfig.orderLeadTime) * 1000L, pending);
    }
}
