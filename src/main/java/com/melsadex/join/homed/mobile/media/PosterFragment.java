/*
 * Shows a list of image paths passed in the fragment arguments as a staggered grid, lets the user
 * mark up to nine of them in a select mode, and saves or shares the marked ones. initViews reads
 * the "data" list into imagePaths, and initData builds the adapter from that list, so the list
 * must be read before the adapter is created. Marks live in selectedMap, keyed by grid position:
 * the adapter's tap handlers fill it, and the share path and savePosters read it. Both actions
 * take bitmaps from the drawing caches of the grid children currently on screen, after asking
 * AndPermission for write-storage permission with request code 102.
 */
package com.melsadex.join.homed.mobile.media;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.data.ImageSaver;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.origamilabs.library.views.StaggeredGridView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PosterFragment extends BaseToolBarFragment {

    public static String TAG = "PosterFragment";

    /**
     * Holds the same list that the adapter displays and the browse popup pages through.
     */
    private List<String> imagePaths ;
    private StaggeredGridView gridView ;
    /**
     * Maps an adapter position to true while that item is marked. Deselecting removes the key, so
     * size() equals the number of marked items, which the tap handler keeps at nine or fewer.
     */
    HashMap<Integer,Boolean> selectedMap = new HashMap<Integer, Boolean>() ;
    private View shareButton ;
    private View downloadButton ;
    private LinearLayout popMenu ;

    /**
     * The list is cast to ArrayList, so the caller must pass an ArrayList instance or the cast
     * throws.
     */
    public static PosterFragment newInstance(List<String> postImages){
        PosterFragment fragment = new PosterFragment() ;
        Bundle bundle = new Bundle() ;
        bundle.putStringArrayList("data",(ArrayList)postImages);
        fragment.setArguments(bundle);
        return fragment ;
    }
    /**
     * Called from onResume before super.onResume, so ImageSaver is initialised with the current
     * activity each time the fragment resumes.
     */
    private void initShareSdk()
    {
        ImageSaver.init(getActivity());
    }

    /**
     * Runs the show transaction at once, so the dialog is attached before its texts, visibilities
     * and listener are set on it.
     */
    private void showSaveDialog(){
        final MessageDialog messageDialog = MessageDialog.newInstance(100);
        messageDialog.show(getFragmentManager(), "buy ts");
        getFragmentManager().executePendingTransactions();
        messageDialog.setTexts("保存到相册", "取消", "", "保存");
        messageDialog.setVisibilities(View.VISIBLE,View.VISIBLE,View.GONE,View.VISIBLE);
        messageDialog.setDialogResultListener(new DialogResultListener() {
            @Override
            public void onResult(int action) {
                // Action 102 only closes the dialog. Action 104 starts the permission request, and
                // saving then continues in storagePermissionListener.
                if (action == 102) {
                    messageDialog.dismiss();
                }else if (action == 104){
                    AndPermission.with(PosterFragment.this)
                            .requestCode(102)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(storagePermissionListener)
                            .start();
                }
            }
        });
    }

    /**
     * Handles results only for request code 102, the code used by the save request. It checks the
     * permission again before saving and shows a toast when the permission is missing or denied.
     */
    private PermissionListener storagePermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case 102:
                    if (AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        savePosters();
                    } else {
                        Toast.makeText(getContext(), "权限不够，不能存储照片", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            switch (requestCode) {
                case 102:
                    Toast.makeText(getContext(), "权限不够，不能存储照片 ", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        setTitleText("海报和剧照");
        setRightText("选择");
        // Built here from imagePaths, so a null list from the arguments would fail on the first
        // getCount().
        posterAdapter = new PosterAdapter2(imagePaths) ;
        gridView = (StaggeredGridView) mRootView.findViewById(R.id.gridview) ;
        gridView.setAdapter(posterAdapter);
        popMenu = (LinearLayout) mRootView.findViewById(R.id.popMenuView);
        shareButton = mRootView.findViewById(R.id.share) ;
        downloadButton = mRootView.findViewById(R.id.download) ;
        // Both buttons share one listener, which branches on the view id.
        shareButton.setOnClickListener(actionClickListener);
        downloadButton.setOnClickListener(actionClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_poster;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Toggles select mode. The share/download menu is shown only while the adapter is in
        // select mode, and the right-hand text switches between cancel and select to match.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!posterAdapter.selectMode)
                {
                    posterAdapter.enterSelectMode();
                    popMenu.setVisibility(View.VISIBLE);
                    mTitleRight.setText("取消");
                }else{
                    posterAdapter.exitSelectMode();
                    popMenu.setVisibility(View.GONE);
                    mTitleRight.setText("选择");
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        imagePaths = getArguments().getStringArrayList("data") ;

    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.download:
                    // Saving needs at least one marked item; otherwise the tap does nothing.
                    if (selectedMap.keySet().size() <= 0)
                        return ;
                    showSaveDialog() ;
                    break;
                case R.id.share:
                    if (selectedMap.size() <= 0)
                        return ;
                    final ArrayList<String> names = new ArrayList<>() ;
                    final ArrayList<Bitmap> bitmaps = new ArrayList<>();
                    Set<Integer> selectKey = selectedMap.keySet() ;
                    if (selectKey.size() <= 0)
                        return ;
                    // child views are indexed from the first visible item
                    int firstIndex = gridView.getFirstPosition() ;
                    // Only marked items that have a laid-out child view are captured. For example,
                    // if the first visible position is 6, index 8 maps to child 2, while an
                    // off-screen index gives null and is skipped.
                    for (Integer index : selectKey){
                        if (selectedMap.get(index)){
                            View view  =  gridView.getChildAt(index - firstIndex) ;
                            if (view == null)
                                continue ;
                            RatioImageView imageView = (RatioImageView) view.findViewById(R.id.img) ;
                            // Items whose image has not loaded yet have no drawable and are left
                            // out.
                            if (imageView.getDrawable() != null){
                                imageView.buildDrawingCache();
                                bitmaps.add(imageView.getDrawingCache()) ;
                                // The name uses the adapter position, for example poster_8.jpg.
                                names.add("poster_" + index + ".jpg");
                            }
                        }
                    }
                    // If nothing could be captured, sharing stops before any permission prompt.
                    if (names.size() <= 0)
                        return ;
                    // The names and bitmaps are collected before the permission request, and the
                    // callback shares those lists once the permission is granted.
                    AndPermission.with(PosterFragment.this)
                            .requestCode(102)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode, List<String> grantPermissions) {
                                    switch (requestCode) {
                                        case 102:
                                            if (AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                ImageSaver.shareImages(getActivity() ,names ,bitmaps);
                                            } else {
                                                Toast.makeText(getContext(), "权限不够，不能分享照片", Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                    }
                                }

                                @Override
                                public void onFailed(int requestCode, List<String> deniedPermissions) {
                                    switch (requestCode) {
                                        case 102:
                                            Toast.makeText(getContext(), "权限不够，不能分享照片 ", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            })
                            .start();
                    break;
            }
        }
    };

    PosterAdapter2 posterAdapter;
    /**
     * Inflates one cell per path and loads it with Glide. selectMode controls whether each cell
     * shows its selection marker, and each toggle rebuilds the visible cells.
     */
    class PosterAdapter2 extends BaseAdapter{
        List<String> posters ;
        boolean selectMode = false;
        public PosterAdapter2(List<String> posters){
            this.posters = posters ;
        }
        public void enterSelectMode(){
            selectMode = true ;
            notifyDataSetChanged();
        }

        public void exitSelectMode(){
            selectMode = false ;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return posters.size();
        }

        @Override
        public Object getItem(int position) {
            return posters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a fresh cell whose listeners capture
            // this position.
            final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_poster, parent,false);
            RatioImageView imageView = (RatioImageView) mView.findViewById(R.id.img);
            mView.setPadding((int)AppConfig.dpToPx(0), (int)AppConfig.dpToPx(0), (int)AppConfig.dpToPx(0), (int)AppConfig.dpToPx(0));
            // An empty path leaves the image blank; a load failure shows the bg_item drawable.
            if (!TextUtils.isEmpty(posters.get(position))) {
                Glide.with(getActivity()).load(posters.get(position)).error(getResources().getDrawable(R.drawable.bg_item)).into(imageView);
            }
            final TextView choice = (TextView) mView.findViewById(R.id.choice) ;
            IconFontUtils.setIconFont(choice);
            // Tapping the cell opens the full-screen browser at this position. Tapping the inner
            // layout toggles the mark instead.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageBrowsePopupWindow imagePopWindow = new ImageBrowsePopupWindow(getActivity(),imagePaths,position,0);
                    imagePopWindow.showAtLocation(gridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            View view = mView.findViewById(R.id.layout) ;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag "1" means unmarked and "2" means marked, and the first tap relies on
                    // the tag coming from the inflated layout. With nine items already marked, a
                    // tenth tap only shows the limit toast.
                    if (choice.getTag().equals("1")){
                        if (selectedMap.size() < 9){
                            choice.setTextColor(getResources().getColor(R.color.orange));
                            choice.setTag("2");
                            selectedMap.put(position, true) ;
                        }else{
                            Toast.makeText(getActivity(),"最多一次性分享9张图片",2000).show();
                        }
                    }else{
                        choice.setTextColor(getResources().getColor(R.color.white));
                        choice.setTag("1");
                        selectedMap.remove(position) ;
                    }
                }
            });
            // Because cells are rebuilt on scroll and on notifyDataSetChanged, the orange marker
            // is restored from selectedMap, not from the old view.
            if (selectMode){
                choice.setTextColor(getResources().getColor(R.color.white));
                choice.setVisibility(View.VISIBLE);
                if (selectedMap.containsKey(position) && selectedMap.get(position)){
                    choice.setTextColor(getResources().getColor(R.color.orange));
                    choice.setTag("2");
                }
            }
            return mView;
        }
    }

    /**
     * Uses the same visible-children lookup as sharing: each marked item on screen with a loaded
     * drawable is saved as poster_<position>.jpg, and off-screen marks are skipped.
     */
    public void savePosters() {
        // 先得到第一个可见item
        Set<Integer> selectKey = selectedMap.keySet() ;
        for (Integer index : selectKey){
            if (selectedMap.get(index)){
                int firstIndex = gridView.getFirstPosition() ;
                View view  =  gridView.getChildAt(index - firstIndex) ;
                if (view == null)
                    continue ;
                RatioImageView imageView = (RatioImageView) view.findViewById(R.id.img) ;
                if (imageView.getDrawable() != null){
                    imageView.buildDrawingCache();
                    ImageSaver.saveImage(getActivity() , "poster_" + index + ".jpg" ,imageView.getDrawingCache());
                }
            }
        }
    }

        @Override
    public void onResume(){
        initShareSdk();
        super.onResume();
    }

}
