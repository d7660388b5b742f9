/*
 * Connects each view field of the package fee screen to its layout view by id, after the base
 * binding has done its own, and clears them again on unbind. Each lookup is required and cast to
 * the field's type. The string passed names the field in the error raised when the view is missing
 * from the layout.
 */
package com.melsadex.join.homed.mobile.pay;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity_ViewBinding;

public class PackageFeeListActivity_ViewBinding<T extends PackageFeeListActivity>
  extends BaseToolBarActivity_ViewBinding<T>
{
  /**
   * The view given is searched for every id. The single card and the list rows reuse name, price
   * and info ids, so these lookups rely on the card's views being found.
   */
  public PackageFeeListActivity_ViewBinding(T paramT, View paramView)
  {
    super(paramT, paramView);
    paramT.mSingleVideoPackageView = ((LinearLayout)Utils.findRequiredViewAsType(paramView, R.id.ll_single_video, "field 'mSingleVideoPackageView'", LinearLayout.class));
    paramT.mSinglePackageName = ((TextView)Utils.findRequiredViewAsType(paramView, R.id.tv_package_name, "field 'mSinglePackageName'", TextView.class));
    paramT.mSinglePackagePriceText = ((TextView)Utils.findRequiredViewAsType(paramView, R.id.tv_package_piece, "field 'mSinglePackagePriceText'", TextView.class));
    paramT.mSinglePackageDesc = ((TextView)Utils.findRequiredViewAsType(paramView, R.id.tv_package_info, "field 'mSinglePackageDesc'", TextView.class));
    paramT.mPackageTitleText = ((TextView)Utils.findRequiredViewAsType(paramView, R.id.tv_package_title, "field 'mPackageTitleText'", TextView.class));
    paramT.mPackageListView = ((ListView)Utils.findRequiredViewAsType(paramView, R.id.package_listView, "field 'mPackageListView'", ListView.class));
    paramT.mPackageDesc = ((TextView)Utils.findRequiredViewAsType(paramView, R.id.tv_package_desc, "field 'mPackageDesc'", TextView.class));
    paramT.mNoPackageView = Utils.findRequiredView(paramView, R.id.tv_no_package, "field 'mNoPackageView'");
    paramT.mTotalPrice = ((TextView)Utils.findRequiredViewAsType(paramView, R.id.tv_package_total_piece, "field 'mTotalPrice'", TextView.class));
    paramT.mToBuy = ((Button)Utils.findRequiredViewAsType(paramView, R.id.btn_buy, "field 'mToBuy'", Button.class));
  }

  @Override
  public void unbind()
  {
    // Nulling every bound field after the base unbind drops the activity's references to the views
    // of its layout.
    PackageFeeListActivity localPackageFeeListActivity = (PackageFeeListActivity)this.target;
    super.unbind();
    localPackageFeeListActivity.mSingleVideoPackageView = null;
    localPackageFeeListActivity.mSinglePackageName = null;
    localPackageFeeListActivity.mSinglePackagePriceText = null;
    localPackageFeeListActivity.mSinglePackageDesc = null;
    localPackageFeeListActivity.mPackageTitleText = null;
    localPackageFeeListActivity.mPackageListView = null;
    localPackageFeeListActivity.mPackageDesc = null;
    localPackageFeeListActivity.mNoPackageView = null;
    localPackageFeeListActivity.mTotalPrice = null;
    localPackageFeeListActivity.mToBuy = null;
  }
}
