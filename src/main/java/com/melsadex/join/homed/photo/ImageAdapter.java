package com.melsadex.join.homed.photo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.R;

import java.io.File;
import java.util.List;

/**
 * The album grid: each picture of the phone with a toggle over it and a mark that shows while the
 * picture is picked. A tap on the toggle goes to the OnItemCheckListener, which stores or drops
 * the pick (dbHelper's table_image) and may undo the toggle; a row shows as picked while the
 * table holds its picture.
 */
public class ImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<ImageItem> items;
    private OnItemCheckListener onItemCheckListener;

    /** selectedItems: the picks when the album opened; the table holds them and every later pick. */
    public ImageAdapter(Context context, List<ImageItem> items, List<ImageItem> selectedItems) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        onItemCheckListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.misc_album_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.misc_album_image);
            holder.toggle = (ToggleButton) convertView.findViewById(R.id.misc_album_toggle);
            holder.mark = (TextView) convertView.findViewById(R.id.misc_album_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = items.get(position);
        String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
        Glide.with(context).load(new File(path)).centerCrop().into(holder.image);
        boolean picked = dbHelper.getInstance(context).findImage(item.getImageId()) != null;
        holder.toggle.setChecked(picked);
        holder.mark.setVisibility(picked ? View.VISIBLE : View.GONE);
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemCheckListener != null) {
                    onItemCheckListener.onItemCheck(holder.toggle, position, holder.toggle.isChecked(), holder.mark);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        ToggleButton toggle;
        TextView mark;
    }

    public interface OnItemCheckListener {
        void onItemCheck(ToggleButton toggleButton, int position, boolean isChecked, TextView textView);
    }
}
