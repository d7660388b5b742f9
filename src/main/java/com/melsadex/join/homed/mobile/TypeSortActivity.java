/*
 * Shows the visible program categories in a four-column grid and routes taps on them. initViews
 * sets up the grid and calls loadGridItems. That method copies the root type's children, skipping
 * the ignored, hidden and hidden-other label positions, appends an entry with id -1, and installs
 * TypeGridAdapter. Each cell stores its type id as the view tag. A tap on the -1 entry opens
 * RankListActivity. A tap on the channel category returns result code 1 to the caller and
 * finishes. Any other tap opens ProgramActivity for that type.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.dispatch.ProgramTypeMap;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.askerov.dynamicgrid.b;

public class TypeSortActivity extends BaseToolBarActivity {

    DynamicGridView gridView;
    private TextView iconView;
    /**
     * The filtered categories, whose last element is the id -1 entry; it stays null when the root
     * type or its children are missing.
     */
    List<TypeListObject.TypeChildren> gridItems;

    /**
     * Returns without setting an adapter when the root type or its children are null, or when no
     * child survives the filter; the grid then stays empty.
     */
    private void loadGridItems() {
        if (MobileApplication.instance.rootType == null) {
            return;
        }

        if (MobileApplication.instance.rootType.getChildren() == null) {
            return;
        }
        gridItems = new ArrayList<TypeListObject.TypeChildren>();
        for (TypeListObject.TypeChildren type : MobileApplication.instance.rootType.getChildren()) {
            // Only children whose label position is none of the three excluded values are shown.
            if (type.getLabelPosition() != AppConfig.labelIgnored && type.getLabelPosition() != AppConfig.labelHidden
                    && type.getLabelPosition() != AppConfig.labelHiddenOther) {
                gridItems.add(type);
            }
        }

        if (gridItems == null) {
            return;
        }

        if (gridItems.size() <= 0) {
            return;
        }
        // Extra entry with id -1 that opens the rank list
        TypeListObject.TypeChildren lastOne = new TypeListObject.TypeChildren();
        lastOne.setName("排行榜");
        lastOne.setId(-1);
        gridItems.add(lastOne);
        // The third argument sets the column count to four.
        gridView.setAdapter(new TypeGridAdapter(this, gridItems, 4));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        gridView = (DynamicGridView) findViewById(R.id.drag_grid_view);
        iconView = (TextView) findViewById(R.id.icon);
        IconFontUtils.setIconFont(iconView);
        setTitleText("全部分类");

        // A transparent selector removes the default pressed highlight from the cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setWobbleInEditMode(false);
        loadGridItems();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_type_sort;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the id set by TypeGridAdapter.getView, so the -1 entry is recognised
                // by id rather than by position.
                Integer type = (Integer) view.getTag();

                if (type == -1) {
                    Intent rankintent = new Intent(TypeSortActivity.this, RankListActivity.class);
                    startActivity(rankintent);
                    return;
                }

                TypeListObject.TypeChildren typeChildren = gridItems.get(position);
                if (typeChildren.getLabelPosition() == AppConfig.labelIgnored) {
                    return;
                }

                // The channel category returns no new screen: it sets result code 1 with the extra
                // "position" holding labelChannel, then closes.
                if (typeChildren.getLabelPosition() == AppConfig.labelChannel) {
                    Intent retData = new Intent();
                    retData.putExtra("position", AppConfig.labelChannel);
                    setResult(1, retData);
                    TypeSortActivity.this.finish();
                    return;
                }

                Intent intent = new Intent(TypeSortActivity.this, ProgramActivity.class);
                // Opens the program list in mode 2 with the tapped type's id as its label.
                intent.putExtra("type", 2);
                intent.putExtra("label", typeChildren.getId());
                startActivity(intent);
            }
        });

    }

    public class TypeGridAdapter extends b<TypeListObject.TypeChildren> {
        public TypeGridAdapter(Context context, List<TypeListObject.TypeChildren> items, int columnCount) {
            super(context, items, columnCount);
        }

        /**
         * Recycles convertView when given. The icon comes from ProgramTypeMap under key "0" for id
         * 0, "-1" for the appended entry, and otherwise the label position as text: label position
         * 5 looks up "5".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            Context context = parent.getContext();
            if (convertView == null) {
                final LayoutInflater layoutInflater = LayoutInflater.from(context);
                v = layoutInflater.inflate(R.layout.grid_item_type_icon_order, parent, false);
            }
            final TypeListObject.TypeChildren children = (TypeListObject.TypeChildren)getItem(position);
            TextView nameText = (TextView)v.findViewById(R.id.text);
            ImageView iconImage = (ImageView)v.findViewById(R.id.icon);
            nameText.setText(children.getName());
            int iconRes = -1;
            if(children.getId() == 0) {
                iconRes = ProgramTypeMap.getInstance().getTypeStyle("0").getIconRes();
            } else if(children.getId() == -1) {
                iconRes = ProgramTypeMap.getInstance().getTypeStyle("-1").getIconRes();
            }  else {
                iconRes = ProgramTypeMap.getInstance().getTypeStyle("" + children.getLabelPosition()).getIconRes();
            }
            iconImage.setImageResource(iconRes);
            // The click listener reads this tag to recognise the appended entry.
            v.setTag(children.getId());
            return v;
        }
    }
}
