package com.melsadex.join.homed;

import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.List;

import cn.melsadex.android.net.http.RequestParams;

/**
 * Loads the devices of the signed-in user's home that are online (set-top boxes, phones): the
 * targets of casting, pulling and the remote control. The listener gets the list on the main
 * thread, or null when the server could not be reached or refused.
 */
public class DeviceListLoader {

    public interface DeviceListListener {
        void onDeviceList(List<RespDevList.Device> devices);
    }

    public static void load(final DeviceListListener listener) {
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        ServiceHelper helper = ServiceHelper.getHelper();
        helper.setRootUrl(AppConfig.accountServerUrl + "account/device/get_list");
        helper.callServiceAsync(null, params, RespDevList.class, new ServiceHelper.Callback<RespDevList>() {
            @Override
            public void onResponse(boolean success, RespDevList result) {
                listener.onDeviceList(success && result != null && result.ret == 0 ? result.list : null);
            }
        });
    }
}
