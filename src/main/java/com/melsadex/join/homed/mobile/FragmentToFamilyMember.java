/*
 * Fills a ListPageFragment with the user's shares of type "1", asking for page 1 with up to 500
 * rows in one call. Each row shows the program name, then the share time and the reason. A long
 * press deletes that share and then reloads the whole list.
 */
package com.melsadex.join.homed.mobile;

import com.google.gson.Gson;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.ShareListObject;
import com.melsadex.join.homed.mobile.user.ListPageFragment;
import com.melsadex.join.homed.util.DateFormatter;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * 给家人: the programs the user shared to the home TV of the family (HomeTVFragment, 回家看, lists
 * those shared to the user's own home). A long press takes a share back.
 */
public class FragmentToFamilyMember extends ListPageFragment<ShareListObject.ShareListItem> {

    @Override
    protected void load() {
        setTitleText("给家人");
        ApiClient.getInstance().getShareList(1, 500, "1", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // No answer passes null to show, and ListPageFragment decides how to display that.
                ShareListObject list = response == null ? null : new Gson().fromJson(response, ShareListObject.class);
                show(list == null ? null : list.getList());
            }
        });
    }

    @Override
    protected String rowText(ShareListObject.ShareListItem item) {
        return item.getName();
    }

    @Override
    protected String rowDetail(ShareListObject.ShareListItem item) {
        // A missing reason shows as empty rather than as the text "null".
        return DateFormatter.formatTime(item.getShare_time()) + "  " + (item.getReason() == null ? "" : item.getReason());
    }

    @Override
    protected boolean onRowLongClick(ShareListObject.ShareListItem item) {
        ApiClient.getInstance().deleteShare(item.getId(), item.getShare_id(), new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // Reloads whatever the delete answered, so a failed delete just shows the list
                // unchanged.
                load();
            }
        });
        // true marks the long press as handled.
        return true;
    }
}
