/*
 * Hosts one of many settings, account, payment and media pages in a single container, chosen by an
 * integer passed in the launching Intent. onCreate reads that type and an optional bundle of
 * arguments. showFragment then maps the type to a fragment, builds it from bundle values where the
 * fragment takes any, and replaces whatever the container holds. The back key gets extra handling
 * only while the feedback page is shown.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.account.ChangeNickFragment;
import com.melsadex.join.homed.mobile.account.ChangePwdFragment;
import com.melsadex.join.homed.mobile.account.CommentListFragment;
import com.melsadex.join.homed.mobile.account.EnterCodeFragment;
import com.melsadex.join.homed.mobile.account.FragmentFindPWD1;
import com.melsadex.join.homed.mobile.account.MultiScreenHelpFragment;
import com.melsadex.join.homed.mobile.account.PhoneBindFragment;
import com.melsadex.join.homed.mobile.account.PhoneBindFragment2;
import com.melsadex.join.homed.mobile.account.ThemeSetFragment;
import com.melsadex.join.homed.mobile.media.ChannelSetFragment;
import com.melsadex.join.homed.mobile.media.FullScreenUseFragment;
import com.melsadex.join.homed.mobile.parent.AddMemberFragment;
import com.melsadex.join.homed.mobile.pay.MembershipFeeFragment;
import com.melsadex.join.homed.mobile.pay.MyPackageFragemnt;
import com.melsadex.join.homed.mobile.setting.AboutFragment;
import com.melsadex.join.homed.mobile.setting.DomainSetFragment;
import com.melsadex.join.homed.mobile.setting.FeedBackFragment;
import com.melsadex.join.homed.mobile.setting.HelpUseFragment;
import com.melsadex.join.homed.mobile.setting.ServiceAgreeFragment;

public class ChangeInfoActivity extends BaseActivity {
    /**
     * Page selector read from the "type" Intent extra; a missing extra gives 0, which selects the
     * nickname page.
     */
    private int type;
    /**
     * Arguments read from the "data" bundle extra. It is null when the extra is absent, which
     * works only for cases that never read it.
     */
    private Bundle data;
    public static String TAG = "ChangeInfoActivity";

    /**
     * Each case begins its own transaction and commits it immediately, replacing the container's
     * content. A type with no case, such as 3 or 10, adds nothing and leaves the container as laid
     * out.
     */
    public void showFragment(int type){
        FragmentTransaction transaction;
        Fragment fragment;
        String id;
        switch (type){
            case 0:
                // Nickname page reads "member" and "userid"; a missing boolean key gives false and
                // a missing string key gives null.
                boolean fromUser = data.getBoolean("member");
                String name = data.getString("userid");
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = ChangeNickFragment.newInstance(fromUser, name);
                transaction.replace(R.id.fragment_changeinfo, fragment);
                transaction.commit();
                break;
            case 1:
                // Phone binding reads "number" and "bind", then passes them on in the reverse
                // order.
                String number = data.getString("number");
                boolean newMember = data.getBoolean("bind");
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = PhoneBindFragment.newInstance(newMember, number);
                transaction.replace(R.id.fragment_changeinfo, fragment);
                transaction.commit();
                break;
            case 2:
                transaction = getSupportFragmentManager().beginTransaction();
                // Unlike the other pages, the password page is given the activity itself.
                fragment = ChangePwdFragment.newInstance(this);
                transaction.replace(R.id.fragment_changeinfo, fragment);
                transaction.commit();
                break;
            // This case and the ones that follow, up to case 11, build their fragment without
            // reading data, so they work even when the bundle extra is missing.
            case 5:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new AddMemberFragment());
                transaction.commit();
                break;
            // 1001 sits among the small types only in source order; switch matching does not
            // depend on the order of cases.
            case 1001:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new DomainSetFragment());
                transaction.commit();
                break;
            case 6:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new ServiceAgreeFragment());
                transaction.commit();
                break;
            case 7:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new FeedBackFragment());
                transaction.commit();
                break;
            case 8:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new HelpUseFragment());
                transaction.commit();
                break;
            case 9:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new AboutFragment());
                transaction.commit();
                break;
            case 11:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new ThemeSetFragment());
                transaction.commit();
                break;

            case 4:
                // Channel settings needs "data" to hold a serializable ChannelListItem, since the
                // cast throws for any other type; a missing key gives null.
                ChannelListObject.ChannelListItem object = (ChannelListObject.ChannelListItem) data.getSerializable("data");
                // getBoolean returns a primitive, which is boxed here, so aBoolean is never null;
                // a missing key gives false.
                Boolean aBoolean = data.getBoolean("member");
                String name_ = data.getString("userid");
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = ChannelSetFragment.newInstance(object, aBoolean, name_);
                transaction.replace(R.id.fragment_changeinfo, fragment);
                transaction.commit();
                break;

            case 12:
                // Comment list, for example: type 12 with id "a1" in the bundle opens
                // CommentListFragment.newInstance("a1").
                id = data.getString("id");
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = CommentListFragment.newInstance(id);
                transaction.replace(R.id.fragment_changeinfo, fragment);
                transaction.commit();
                break;
            case 15:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new EnterCodeFragment());
                transaction.commit();
                break;
            case 20:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new FullScreenUseFragment());
                transaction.commit();
                break;
            case 14:
                String typename = data.getString("name");
                // Unlike the other boolean reads, showSearch defaults to true when its key is
                // absent.
                boolean showSearch = data.getBoolean("showSearch", true);
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = MultiScreenHelpFragment.newInstance(typename,showSearch);
                transaction.replace(R.id.fragment_changeinfo, fragment);
                transaction.commit();
                break;

            case 23:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, MembershipFeeFragment.newInstance());
                transaction.commit();
                break;
            case 22:
                // The second binding step takes the username and password passed in the bundle.
                String userName = data.getString("username");
                String password = data.getString("password");
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = PhoneBindFragment2.newInstance(userName, password);
                transaction.replace(R.id.fragment_changeinfo, fragment);
                transaction.commit();
                break;
            case 19:
                // A missing "package_type" key gives 0.
                int type_ = data.getInt("package_type");
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = MyPackageFragemnt.newInstance(type_);
                transaction.replace(R.id.fragment_changeinfo, fragment);
                transaction.commit();
                break;
            case 21:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_changeinfo, new FragmentFindPWD1());
                transaction.commit();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeinfo);
        // Both extras are stored in fields before showFragment runs, because showFragment reads
        // data from the field rather than from the Intent.
        type = getIntent().getIntExtra("type", 0);
        data = getIntent().getBundleExtra("data");
        showFragment(type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Looks up the page currently in the container to decide whether feedback cleanup is
            // needed.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo);
            if (fragment instanceof  FeedBackFragment){
                // Leaving the feedback page with back clears the static feedbackContent and the
                // table_image table in the local database, so neither is kept after the page is
                // left.
                FeedBackFragment.feedbackContent = "";
                dbHelper.getInstance(this).clearTable("table_image");
                super.onKeyDown(keyCode, event);
            }
            return super.onKeyDown(keyCode, event);
        }
        // Keys other than back go straight to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
