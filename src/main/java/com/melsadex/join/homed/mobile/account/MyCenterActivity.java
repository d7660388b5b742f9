/*
 * Shows the signed-in user's name, nick and phone as list rows, followed by fixed password and
 * theme rows, and opens ChangeInfoActivity for the row tapped. The three string fields start empty
 * and are overwritten from the getUserInfo reply. showRows rebuilds the whole adapter from them,
 * so it runs once on resume with the current values and again when the reply arrives. openPage
 * reads the same fields, so the phone page receives whichever number was loaded last.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * The signed-in user's own page: user name, nick name and phone from the server, each row opening
 * the ChangeInfoActivity page that changes it, and the password and theme pages.
 */
public class MyCenterActivity extends BaseToolBarActivity {
    ListView listView;
    /**
     * Kept as empty strings rather than null, so until the server answers each row shows its label
     * with nothing after it.
     */
    String nickName = "";
    String telephone = "";
    String userName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_list_page;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("个人中心");
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPage(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a change made on a ChangeInfoActivity page shows on return.
        ApiClient.getInstance().getUserInfo("" + AppConfig.userId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null reply or a non-zero ret keeps the previous values, and the return also
                // skips the redraw. A JSON error keeps the old values too but still redraws.
                if (response == null) return;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("ret", -1) != 0) return;
                    userName = json.optString("user_name");
                    nickName = json.optString("nick_name");
                    telephone = json.optString("telephone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showRows();
            }
        });
        showRows();
    }

    void showRows() {
        // The phone row shows the number only when isPhoneBound accepts it, that is when it has 11
        // characters; otherwise the row reads as unbound.
        String[] rows = {"用户名：" + userName, "昵称：" + nickName,
                "手机号：" + (PhoneBindFragment.isPhoneBound(telephone) ? telephone : "未绑定"), "修改密码", "主题设置"};
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** Rows 1-4 open ChangeInfoActivity types 0 (nick), 1 (phone), 2 (password) and 11 (theme). */
    void openPage(int position) {
        Intent intent = new Intent(this, ChangeInfoActivity.class);
        Bundle data = new Bundle();
        // Row 0, the user name, falls to default and opens nothing. The nick page gets member
        // false and this user's id, and the phone page gets whether a number is bound and that
        // number.
        switch (position) {
            case 1:
                intent.putExtra("type", 0);
                data.putBoolean("member", false);
                data.putString("userid", "" + AppConfig.userId);
                break;
            case 2:
                intent.putExtra("type", 1);
                data.putBoolean("bind", PhoneBindFragment.isPhoneBound(telephone));
                data.putString("number", telephone);
                break;
            case 3:
                intent.putExtra("type", 2);
                break;
            case 4:
                intent.putExtra("type", 11);
                break;
            default:
                return;
        }
        intent.putExtra("data", data);
        startActivity(intent);
    }
}
