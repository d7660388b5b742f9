package com.melsadex.join.homed.mobile.videoviewfragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.shareapi.QqShare;
import com.melsadex.join.homed.mobile.shareapi.WeChatShare;
import com.melsadex.join.homed.mobile.shareapi.WeiboShare;
import com.melsadex.join.homed.share.ShareContent;

/**
 * Shares a program, channel or subject to WeChat (chat or Moments), QQ, QZone or Weibo through the
 * shareapi classes, from a panel at the bottom of the screen. The share type picks the link
 * (1 channel, 2 video, 4 event, 21 subject); QQ and QZone take the poster as a URL, WeChat and
 * Weibo as the picture of the larger poster, which is fetched as the panel opens. A choice or the
 * cancel button closes the panel.
 */
public class PortalShareDialog extends DialogFragment implements View.OnClickListener {

	private Bitmap posterBitmap;

	public static PortalShareDialog newInstance(String desc, String posterUrl, String id, String name, String bigPosterUrl, int type) {
		return withArguments(new PortalShareDialog(), desc, posterUrl, id, name, bigPosterUrl, type);
	}

	static <T extends PortalShareDialog> T withArguments(T dialog, String desc, String posterUrl, String id, String name,
			String bigPosterUrl, int type) {
		Bundle args = new Bundle();
		args.putString("desc", desc);
		args.putString("posterUrl", posterUrl);
		args.putString("id", id);
		args.putString("name", name);
		args.putString("bigPosterUrl", bigPosterUrl);
		args.putInt("type", type);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vvf_portal_share, container, false);
		view.findViewById(R.id.vvf_share_wechat).setOnClickListener(this);
		view.findViewById(R.id.vvf_share_moments).setOnClickListener(this);
		view.findViewById(R.id.vvf_share_qq).setOnClickListener(this);
		view.findViewById(R.id.vvf_share_qzone).setOnClickListener(this);
		view.findViewById(R.id.vvf_share_weibo).setOnClickListener(this);
		view.findViewById(R.id.vvf_share_cancel).setOnClickListener(this);
		Glide.with(this).load(getArguments().getString("bigPosterUrl")).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				posterBitmap = resource;
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.vvf_share_wechat) {
			new WeChatShare().shareToWeChat(false, shareContent());
		} else if (id == R.id.vvf_share_moments) {
			new WeChatShare().shareToWeChat(true, shareContent());
		} else if (id == R.id.vvf_share_qq) {
			new QqShare().shareToQq(getActivity(), shareContent());
		} else if (id == R.id.vvf_share_qzone) {
			new QqShare().shareToQzone(getActivity(), shareContent());
		} else if (id == R.id.vvf_share_weibo) {
			new WeiboShare().shareToWeibo(getActivity(), shareContent());
		}
		dismiss();
	}

	private ShareContent shareContent() {
		Bundle args = getArguments();
		ShareContent content = new ShareContent();
		content.type = args.getInt("type");
		content.contentId = args.getString("id");
		content.title = args.getString("name");
		// QqShare shortens the description and needs it non-null.
		content.description = args.getString("desc") == null ? "" : args.getString("desc");
		content.imageUrl = args.getString("posterUrl");
		content.bitmap = posterBitmap;
		return content;
	}
}
