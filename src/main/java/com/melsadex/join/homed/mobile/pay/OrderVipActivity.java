/*
 * Lists VIP tiers that can be bought and routes a chosen one to checkout. Each resume shows or
 * hides the login prompt and reloads the tier list. Entries without any package are dropped before
 * the list is bound to VipPackageAdapter. Each row shows the first package's name, total price and
 * per-unit price, and can fold its detail panel. Its order button opens OrderDetailActivity in VIP
 * mode (pay_type 1, count 1), passing on the vodid this screen was started with.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.PageTracker;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.VipListObject;
import com.melsadex.join.homed.entity.VipListObject.VipInfo;
import com.melsadex.join.homed.entity.VipPackageInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderVipActivity extends BaseToolBarActivity {

	private final String TAG = OrderVipActivity.class.getSimpleName();
	
	private View loginLayout;
	
	private ListView vipListView;
		
	int listMode = 1;
	
	/**
	 * A null response or a non-zero ret leaves the list as it was.
	 */
	private void loadVipList()
	{
		ApiClient.getInstance().getVipRankList(1, 50 , new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String response) {
				if (response != null) {
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					VipListObject userinfo = gson.fromJson(response,
							VipListObject.class);
					if (userinfo != null && userinfo.getRet() == 0) {
						List<VipInfo> rankList = userinfo.getRank_list();
						// Entries are collected first and removed after the loop, because removing
						// inside the for-each would throw ConcurrentModificationException.
						List<VipInfo> invalidVips = new ArrayList<VipInfo>();
						if (rankList!=null && rankList.size()>0) {
							for (VipInfo v : rankList) {
								// A tier is kept only when its condition carries at least one
								// package, which is what the adapter and the order button read.
								if (v.getCondition()!=null && v.getCondition().get_package()!=null && v.getCondition().get_package().size()>0) {
								}else{
									invalidVips.add(v);
								}
							}
							rankList.removeAll(invalidVips);
							// If filtering empties the list, the adapter is still set and shows no
							// rows; only a null or empty list from the server skips this step.
							VipPackageAdapter myVipPackageAdapter = new VipPackageAdapter(rankList);
							vipListView.setAdapter(myVipPackageAdapter);
						}
					}
				}
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitleText("订购");
		loginLayout = findViewById(R.id.linear_login);
		vipListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_ordervip;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		findViewById(R.id.login_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderVipActivity.this,
								LoginActivity.class);
						// Started without a request code; onResume refreshes the prompt and list
						// when the user comes back.
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Login runs on top of this screen, and the onResume that follows its return updates the
		// prompt and reloads the list.
		if (!isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onResume() {
		// The login prompt is visible only while no user is logged in.
		loginLayout.setVisibility(isLoggedIn()?View.GONE:View.VISIBLE);
		loadVipList();
		super.onResume();
	}
	
	class VipPackageAdapter extends BaseAdapter {

		List<VipInfo> vipInfos = new ArrayList<VipInfo>();

		public VipPackageAdapter(List<VipInfo> vipinfos) {
			super();
			// The filtered server list is held as given; getCount and getItem read it directly.
			this.vipInfos = vipinfos;
		}

		class VipViewHolder {
			TextView packageName;
			TextView vipPrice;
			TextView orderButton;
			ImageView detailFolder;
			TextView vipDesc;
			TextView vipPriceText;
			View packageDetail;
		}

		@Override
		public int getCount() {
			return vipInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return vipInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VipViewHolder holder;
			// Rows are recycled: a new row caches its child views in a holder on its tag, and a
			// reused row reads them back.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_vippackage, parent, false);
				holder = new VipViewHolder();
				holder.packageName = (TextView) convertView.findViewById(R.id.packagename);
				holder.vipPrice = (TextView) convertView.findViewById(R.id.vipprice);
				holder.orderButton =  (TextView) convertView.findViewById(R.id.order);
				holder.detailFolder = (ImageView) convertView.findViewById(R.id.detailfoilder);
				holder.vipDesc = (TextView) convertView.findViewById(R.id.vip_desc);
				holder.vipPriceText = (TextView) convertView.findViewById(R.id.vip_price);
				holder.packageDetail = convertView.findViewById(R.id.packagedetail);
				convertView.setTag(holder);
			} else {
				holder = (VipViewHolder) convertView.getTag();
			}

			// Final copies let the click listener reach this row's views and item.
			final VipViewHolder current = holder;
			final VipInfo vipInfo = (VipInfo) getItem(position);
			if (vipInfo!=null  && vipInfo.getCondition()!=null && vipInfo.getCondition().get_package()!=null && vipInfo.getCondition().get_package().size()>0) {
				VipPackageInfo vipPackageInfo = vipInfo.getCondition().get_package().get(0);
				String packagePrice = "";
				String timeRange = "";
				holder.packageName.setText(vipPackageInfo.getName());
				if (vipPackageInfo.getPrice()!=null && vipPackageInfo.getPrice().size()>0) {
					// The unit must be 1 to 4 to index UNIT_NAMES; otherwise only the total price
					// is shown and timeRange stays empty.
					if (vipPackageInfo.getUsable_duration().getUnit()-1>=0 && vipPackageInfo.getUsable_duration().getUnit()-1< OrderDetailActivity.UNIT_NAMES.length) {
						// Total price per period: amount 3000, value 3, unit 3 give "30.0元/3月"; a
						// value of 1 drops the number, giving "30.0元/月".
						packagePrice = (double)vipPackageInfo.getPrice().get(0).getAmount()*1/100+"元/"+(vipPackageInfo.getUsable_duration().getValue()==1?"":vipPackageInfo.getUsable_duration().getValue())+OrderDetailActivity.UNIT_NAMES[vipPackageInfo.getUsable_duration().getUnit()-1];
						// Price per single unit: 3000/(100*3) = 10.0, shown as "10.0元/月".
						timeRange = (double)vipPackageInfo.getPrice().get(0).getAmount()*1/(100*vipPackageInfo.getUsable_duration().getValue())+"元/"+OrderDetailActivity.UNIT_NAMES[vipPackageInfo.getUsable_duration().getUnit()-1];
					}else{
						packagePrice = (double)vipPackageInfo.getPrice().get(0).getAmount()*1/100+"元";
					}
					holder.vipPrice.setText("("+packagePrice+")");
					holder.vipPriceText.setText("价格：  "+packagePrice+" ("+timeRange+")");
				}
				holder.vipDesc.setText("描述： "+vipInfo.getDesc());
			}
			
			// The fold icon's tag holds the state, "1" folded and anything else open; getTag()
			// must be non-null here or equals throws.
			if (holder.detailFolder.getTag().equals("1")) {
				holder.packageDetail.setVisibility(View.GONE);
			}else{
				holder.packageDetail.setVisibility(View.VISIBLE);
			}
			// One listener serves both the fold icon and the order button and tells them apart by
			// view id.
			View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v.getId()==R.id.detailfoilder) {
						if (current.detailFolder.getTag().equals("1")) {
							// Tag, panel visibility and icon change together so the next tap reads
							// the state that is on screen.
							current.detailFolder.setTag("2");
							current.packageDetail.setVisibility(View.VISIBLE);
							current.detailFolder.setImageResource(R.drawable.ic_login_up);
						}else{
							current.detailFolder.setTag("1");
							current.packageDetail.setVisibility(View.GONE);	
							current.detailFolder.setImageResource(R.drawable.ic_login_expand);
						}
					}else{
						if (v.getId()==R.id.order) {
							// Same check as rendering, so tapping order on a row without a package
							// does nothing.
							if (vipInfo!=null && vipInfo.getCondition()!=null && vipInfo.getCondition().get_package()!=null && vipInfo.getCondition().get_package().size()>0) {
								Intent intent = new Intent(OrderVipActivity.this,OrderDetailActivity.class);
								// Only the first package of a tier is offered, matching what the
								// row displays.
								intent.putExtra("vip_package", (Serializable)vipInfo.getCondition().get_package().get(0));
								intent.putExtra("pay_type",1);						
								intent.putExtra("package_count",1);
								intent.putExtra("vodid", getIntent().getStringExtra("vodid"));
								startActivity(intent);
								// Tracked after the checkout screen is started, only on this order
								// path.
								PageTracker.track(OrderVipActivity.this,"OrderVipActivity");
							}
						}
					}
				}
			};
			
			holder.detailFolder.setOnClickListener(clickListener);
			holder.orderButton.setOnClickListener(clickListener);		

			return convertView;
		}

	}
}
