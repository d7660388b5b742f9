/*
 * Shows a list of images in a full-screen swipeable popup, loading each page from ImageLoader or
 * as a local bitmap depending on the mode. The constructor wires the pager, title bar, bottom menu
 * and buttons, then jumps to the start page; page changes keep currentPosition and the title
 * counter in sync. Saving and sharing find the current page's ImageView by that position tag and
 * pass its bitmap to ImageSaver. In local mode, delete removes the image through dbHelper,
 * rebuilds the list from the database and closes the popup after the last one. Tapping an image
 * toggles the bars and the window's full-screen flags.
 */
package com.melsadex.join.homed.mobile.widget;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.data.ImageLoader;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.data.ImageSaver;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.photo.BitmapLoader;
import com.melsadex.join.homed.photo.ImageItem;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowsePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
	private String logTag = "ImageBrowsePopupWindow";
	private FragmentActivity activity;
	/**
	 * Shared with the pager adapter at construction; after a delete it is replaced by a list
	 * rebuilt from the database.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private ViewPager imagePager;
	private View titleBar;//标题栏
	private View rootView;
	private TextView titleText;
	private ImagePagerAdapter pagerAdapter;
	
	private ImageView backButton;
	private ImageView deleteButton;				//删除按钮
	/**
	 * Index of the selected page, kept by onPageSelected; save and share use it to find the page
	 * view by its tag and to name the file.
	 */
	int currentPosition = 0;
	/**
	 * Told through onDismiss2 before the popup closes via the back button or after the last image
	 * is deleted.
	 */
	private  ImageActionListener dismissListener;
	
	private LinearLayout menuView;				//下面菜单栏
	private TextView shareButton;				//分享按钮
	private TextView downloadButton;			//下载按钮
	
	private int mode  = 0;						//0表示网络图片   1表示本地图片
	
	/**
	 * pos is the page to open on and mode picks how pages load; the caller's list is kept by
	 * reference.
	 */
	public ImageBrowsePopupWindow(FragmentActivity activity, List<String> imagePaths,int pos, int mode) {
		super(activity);
		this.activity = activity;
		this.imagePaths = imagePaths;
		this.mode = mode;
		this.currentPosition = pos;
		LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = mLayoutInflater.inflate(R.layout.image_pager, null);
		imagePager = (ViewPager) rootView.findViewById(R.id.image_pager);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		pagerAdapter = new ImagePagerAdapter(this.imagePaths);
		imagePager.setAdapter(pagerAdapter);

		titleBar = (View) rootView.findViewById(R.id.newtitle1);
		// Bars start hidden, matching the full-screen state set below; a tap on an image reveals
		// them.
		titleBar.setVisibility(View.INVISIBLE);
		backButton = (ImageView) rootView.findViewById(R.id.title_back_image);
		deleteButton = (ImageView) rootView.findViewById(R.id.title_right_icon);
		deleteButton.setImageResource(R.drawable.ic_common_delete);
		deleteButton.setColorFilter(ContextCompat.getColor(this.activity, R.color.white));
		
		// setCurrentItem(0) on a fresh pager does not fire onPageSelected, so the counter for the
		// first page is set here; other start pages get it from the listener.
		if(pos == 0)
			titleText.setText((1)+"/"+imagePaths.size());
		
		// Delete is shown only for local images; its click handler also checks the mode.
		if(this.mode == 1){
			deleteButton.setVisibility(View.VISIBLE);
		}
		
		menuView = (LinearLayout) rootView.findViewById(R.id.popMenuView);
		shareButton = (TextView) rootView.findViewById(R.id.share);
		downloadButton = (TextView) rootView.findViewById(R.id.download);
		
		IconFontUtils.setIconFont(shareButton);
		IconFontUtils.setIconFont(downloadButton);
		
		shareButton.setOnClickListener(actionClickListener);
		downloadButton.setOnClickListener(actionClickListener);
		

		this.setOnDismissListener(this);

		setContentView(rootView);// 设置弹出窗体的布局
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Multiplying and dividing by the same factor leaves exactly the default display height.
		setHeight((this.activity.getWindowManager().getDefaultDisplay().getHeight() * 35) / 35);
		setFocusable(true);// 设置弹出窗体可点击
		// 实例化一个ColorDrawable颜色为半透明
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xcf000000));
		// The popup opens with the activity window in full-screen, in step with the hidden bars.
		setFullScreen(true);
	
		// Keeps the one-based counter and currentPosition on the selected page; page index 2 of 5
		// shows 3/5.
		imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				titleText.setText(position + 1 + "/" + ImageBrowsePopupWindow.this.imagePaths.size());
				currentPosition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Called after the listener is added so a non-zero start page updates the counter.
		imagePager.setCurrentItem(pos);

		// Notifies the listener first, then closes only if still showing.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dismissListener != null) {
					dismissListener.onDismiss2();
				}
				if (isShowing())
					dismiss();
			}
		});

		// Asks for confirmation in a bottom dialog; the dialog is shown before its window content
		// is replaced with the custom layout.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ImageBrowsePopupWindow.this.mode == 1) {
					final AlertDialog dialog = new AlertDialog.Builder(ImageBrowsePopupWindow.this.activity).create();
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(R.layout.imagedelete_dialog);
					window.setGravity(Gravity.BOTTOM);
					window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					window.setWindowAnimations(R.style.AnimBottom);
					
					TextView sureButton = (TextView) window.findViewById(R.id.sure_clean);
					TextView cancleButton = (TextView) window.findViewById(R.id.cancel_clean);
					
					sureButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							int position = imagePager.getCurrentItem();
							// With several images the entry is removed, the list is rebuilt from
							// every image in the database and handed to the adapter; with exactly
							// one, the popup closes after the delete; with none, neither branch
							// runs and the dialog stays open.
							if (ImageBrowsePopupWindow.this.imagePaths.size() > 1) {
								ImageBrowsePopupWindow.this.imagePaths = deleteAndReload(ImageBrowsePopupWindow.this.imagePaths.get(position));
								if (position == 0) {
									imagePager.setCurrentItem(position + 1);
								}
								imagePager.setCurrentItem(position - 1);
								// Because the adapter reports POSITION_NONE, this notify rebuilds
								// every page from the new list.
								pagerAdapter.updateItems(ImageBrowsePopupWindow.this.imagePaths);
								dialog.cancel();
							} else if (ImageBrowsePopupWindow.this.imagePaths.size() == 1) {

								dbHelper.getInstance(ImageBrowsePopupWindow.this.activity).deleteImage(ImageBrowsePopupWindow.this.imagePaths.get(0));
								dialog.cancel();
								if (dismissListener != null) {
									dismissListener.onDismiss2();
								}
								if (isShowing())
									dismiss();
							}

						}
					});
					
					cancleButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.cancel();
						}
					});

				}
			}

		});

	}


	/**
	 * Builds one ImageView per path on demand; pages read the enclosing mode, titleBar and
	 * menuView.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		List<String> items;

		public ImagePagerAdapter(List<String> items) {
			this.items = items;
		}

		/**
		 * Replaces the list reference and forces all pages to be recreated.
		 */
		void updateItems(List<String> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		/**
		 * Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
		 * pages, so a delete leaves no stale image.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Empty paths in network mode are skipped, leaving a blank page; a failed local load
			// is printed and leaves the page blank too.
			ImageView view = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.pager_item_image, container, false);
			if (mode == 0) {
				if (!TextUtils.isEmpty(items.get(position)))
					ImageLoader.getInstance(rootView.getContext()).loadImage(items.get(position), view);
			} else {
				try {
					view.setImageBitmap(BitmapLoader.loadBitmap(items.get(position)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Each tap flips the bars and full-screen together, so the two stay in opposite
			// states.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (titleBar.getVisibility() == View.INVISIBLE) {
						titleBar.setVisibility(View.VISIBLE);
						menuView.setVisibility(View.VISIBLE);
						setFullScreen(false);
					} else {
						titleBar.setVisibility(View.INVISIBLE);
						menuView.setVisibility(View.INVISIBLE);
						setFullScreen(true);
					}
				}
			});

			// The position tag is how saveCurrentImage and the share action find this view.
			view.setTag(position);

			container.addView(view, 0);
			return view;
		}

	}

	/**
	 * Sets or clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS on the host activity's window, not
	 * the popup's, so the status bar hides or returns along with the bars.
	 */
	private void setFullScreen(boolean fullscreen) {
		if (fullscreen) {
			WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(attrs);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else {
			WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(attrs);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	public interface ImageActionListener {
		void onDismiss2();
	}

	public void setDismissListener(ImageActionListener listener) {
		this.dismissListener = listener;
	}


	@Override
	public void onDismiss() {
		setFullScreen(false);
		dismiss();
	}
	
	/**
	 * Opens a MessageDialog with save and cancel; executePendingTransactions runs the show at
	 * once, before texts and buttons are set. Result 102 closes the dialog; 104 saves the current
	 * image when write storage permission is granted, or requests it with code 103 otherwise.
	 */
	private void showSaveDialog(){
		final MessageDialog messageDialog = MessageDialog.newInstance(100);
		messageDialog.show(activity.getSupportFragmentManager(), "buy ts");
		activity.getSupportFragmentManager().executePendingTransactions();

		messageDialog.setTexts("保存到相册", "取消", "", "保存");
		messageDialog.setButtonVisibility(0, 0, View.GONE, 0);
		messageDialog.setOnResultListener(new DialogResultListener(){
			@Override
			public void onResult(int action) {
				if (action == 102){
					messageDialog.dismiss();
				}else if(action == 104){
					try {
						if (AndPermission.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							saveCurrentImage();
						} else {
							AndPermission.with(activity).requestCode(103).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).send();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Deletes one path from the database and returns the paths of every image the database still
	 * holds, in its list order, so the pager afterwards shows the database contents rather than
	 * the original list.
	 */
	List<String> deleteAndReload(String path){
		dbHelper.getInstance(activity).deleteImage(path);
		List<ImageItem> imageList = dbHelper.getInstance(activity).getImageList();
		List<String> list = new ArrayList<String>();
		for(ImageItem item:imageList){
			list.add(item.getPath());
		}
		return list;
	}
	
	/**
	 * BitmapDrawables are saved with their own bitmap, TransitionDrawables are first drawn into a
	 * new one, and any other drawable or an empty view saves nothing; the page at index 2 is saved
	 * as poster_2.jpg.
	 */
	public void saveCurrentImage(){
		ImageView imageView = (ImageView)imagePager.findViewWithTag(currentPosition);
        if (imageView.getDrawable() != null){
        	if(imageView.getDrawable() instanceof BitmapDrawable){
        		Log.i(logTag,"Drawable Is BitmapDrawable----");
        		ImageSaver.saveImage(activity, "poster_"+currentPosition+".jpg", ((BitmapDrawable)imageView.getDrawable()).getBitmap());
        	}else if(imageView.getDrawable() instanceof TransitionDrawable){
        		Log.i(logTag,"Drawable IsTransitionDrawable----");
        		ImageSaver.saveImage(activity, "poster_"+currentPosition+".jpg", drawableToBitmap((TransitionDrawable)imageView.getDrawable()));
        	}
        }
	}

	/**
	 * Renders the drawable at its intrinsic size into a fresh bitmap, keeping alpha unless the
	 * drawable reports itself opaque; setBounds is needed or draw would paint into empty bounds.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {

		Log.i(logTag,"drawableToBitmap start");
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

		drawable.draw(canvas);

		return bitmap;
	}
	
	/**
	 * Download goes through the confirm dialog; share needs write storage permission, requests it
	 * with code 103 when missing, and otherwise shares the current page bitmap the same way
	 * saveCurrentImage saves it.
	 */
	View.OnClickListener actionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.download:
				showSaveDialog();

				break;
			case R.id.share:
				if (AndPermission.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ImageView imageView = (ImageView)imagePager.findViewWithTag(currentPosition);
					if (imageView.getDrawable() != null){
						if(imageView.getDrawable() instanceof BitmapDrawable){
							Log.i(logTag,"Drawable Is BitmapDrawable----");
							ImageSaver.shareImage(activity, "poster_"+currentPosition+".jpg", ((BitmapDrawable)imageView.getDrawable()).getBitmap());
						}else if(imageView.getDrawable() instanceof TransitionDrawable){
							Log.i(logTag,"Drawable IsTransitionDrawable----");
							ImageSaver.shareImage(activity, "poster_"+currentPosition+".jpg", drawableToBitmap((TransitionDrawable)imageView.getDrawable()));
						  }else{
								return;
						  }
					} else {
					return;
					}
				} else {
					AndPermission.with(activity).requestCode(103).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).send();
				}
				break;
			}
		}
	};
}
