/*
 * Lets the user pick up to nine device photos and keeps the picked set in a database table through
 * dbHelper. At start it loads every image from ImageRepository for the grid and reads the stored
 * rows into selectedItems, which the adapter receives. Each toggle inserts or deletes a row at
 * once, and the title shows the row count over 9. The back arrow and the back key call
 * saveSelectedImages, which rewrites the table from selectedItems, while the "完成" button only goes
 * back.
 */
package com.melsadex.join.homed.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个是进入相册显示所有图片的界面
 */
public class AlbumActivity extends BaseToolBarActivity {
    /**
     * 显示手机里的所有图片的列表控件
     */
    private GridView gridView;
    /**
     * 当手机里没有图片时，提示用户没有图片的控件
     */
    private TextView emptyView;
    private ImageAdapter adapter;

    private ImageRepository imageRepository;

    /**
     * 手机里所有的图片的List
     */
    private List<ImageItem> imageItems;
    /**
     * Replaced in initView by the rows read from the table. saveSelectedImages writes this list
     * back.
     */
    private List<ImageItem> selectedItems = new ArrayList<ImageItem>();
    /**
     * 背景图
     */
    public static Bitmap background;

    /**
     * Looks the row up by image id but deletes by imagePath. It returns false when the image is
     * not stored, so the caller can show the limit warning.
     */
    private boolean removeImage(ImageItem item) {
        //包含该项
        if (dbHelper.getInstance(this).findImage(item.getImageId()) != null) {
            dbHelper.getInstance(this).deleteImage(item.imagePath);
            setTitleText(dbHelper.getInstance(this).getImageCount() + "" + "/9");
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The repository is initialised with the application context before getImages is called.
        imageRepository = ImageRepository.getInstance();
        imageRepository.init(getApplicationContext());
        imageItems = imageRepository.getImages(true);
        gridView = this.findViewById(R.id.myGrid);
        selectedItems = dbHelper.getInstance(this).getImages();
        adapter = new ImageAdapter(this, imageItems, selectedItems);
        gridView.setAdapter(adapter);
        emptyView = this.findViewById(R.id.myText);
        gridView.setEmptyView(emptyView);
        mTitleRight.setVisibility(View.VISIBLE);

        // A null or empty selection shows "0/9".
        setTitleText(((selectedItems != null && selectedItems.size() > 0) ? selectedItems.size() : 0) + "" + "/9");
        mTitleRight.setText("完成");
        background = BitmapFactory.decodeResource(getResources(), cn.melsadex.business.common.R.drawable.bg_item);
        updateTitleState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plugin_camera_album;
    }

    @Override
    protected void initListeners() {
        // The back arrow saves the selection before leaving.
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedImages();
                onBackPressed();
            }
        });

        adapter.setOnItemCheckListener(new ImageAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(ToggleButton toggleButton, int position, boolean isChecked, TextView textView) {
                // At the limit every tap unchecks the button and hides its badge. If the tapped
                // image is stored it is removed, so the count drops from 9 to 8. Otherwise the
                // "only 9" toast is shown, so a new image is refused.
                if (dbHelper.getInstance(AlbumActivity.this).getImageCount() >= 9) {
                    toggleButton.setChecked(false);
                    textView.setVisibility(View.GONE);
                    if (!removeImage(imageItems.get(position))) {
                        Toast.makeText(AlbumActivity.this, "只能选择9个", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Below the limit, checking inserts a row and unchecking deletes by image id.
                    // updateTitleState then enables or disables the Done button from the new
                    // count.
                    if (isChecked) {
                        textView.setVisibility(View.VISIBLE);
                        dbHelper.getInstance(AlbumActivity.this).insertImage(imageItems.get(position));
                        setTitleText(dbHelper.getInstance(AlbumActivity.this).getImageCount() + "" + "/9");
                    } else {
                        dbHelper.getInstance(AlbumActivity.this).deleteImage(imageItems.get(position).getImageId());
                        textView.setVisibility(View.GONE);
                        setTitleText(dbHelper.getInstance(AlbumActivity.this).getImageCount() + "" + "/9");
                    }
                    updateTitleState();
                }
            }
        });

        // Done leaves without calling saveSelectedImages, so the rows written by the toggles stay
        // as they are.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Empties "table_image" and then inserts each entry of selectedItems again.
     */
    void saveSelectedImages() {
        dbHelper.getInstance(this).clearTable("table_image");
        for (ImageItem i : selectedItems) {
            dbHelper.getInstance(this).insertImage(i);
        }
    }

    /**
     * With at least one stored image, Done is clickable and white. With none, it is not clickable
     * and shown in grey.
     */
    public void updateTitleState() {
        if (dbHelper.getInstance(this).getImageCount() > 0) {
            setTitleText(dbHelper.getInstance(this).getImageCount() + "" + "/9");
            mTitleRight.setPressed(true);
            mTitleRight.setClickable(true);
            mTitleRight.setTextColor(Color.WHITE);
        } else {
            setTitleText(dbHelper.getInstance(this).getImageCount() + "" + "/9");
            mTitleRight.setPressed(false);
            mTitleRight.setClickable(false);
            mTitleRight.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves, goes back and returns true, so the superclass never sees that key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveSelectedImages();
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Recounts the table when the activity comes back, so the title and Done button match the
        // stored rows.
        updateTitleState();
        super.onRestart();
    }
}
