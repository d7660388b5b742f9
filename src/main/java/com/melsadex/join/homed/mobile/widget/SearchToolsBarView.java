package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;

/**
 * Home toolbar: a search box that opens the search screen with its hint, and a tool icon whose
 * tap goes to the ToolBarListener. refresh() takes up the current theme colour.
 */
public class SearchToolsBarView extends LinearLayout {

    public interface ToolBarListener {
        void onToolClick();
    }

    private final TextView searchText;
    private ToolBarListener toolBarListener;

    public SearchToolsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui1_search_tools_bar, this, true);
        searchText = (TextView) findViewById(R.id.ui1_search_text);
        searchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Named by class name, as the search screen is not on this class's compile path.
                Intent intent = new Intent();
                intent.setClassName(getContext(), "com.melsadex.join.homed.mobile.search.SearchActivity_2");
                intent.putExtra("hint", searchText.getHint());
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.ui1_tool_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarListener != null) {
                    toolBarListener.onToolClick();
                }
            }
        });
        refresh();
    }

    public void setToolBarListener(ToolBarListener listener) {
        this.toolBarListener = listener;
    }

    public void setSearchHintText(CharSequence text) {
        searchText.setHint(text);
    }

    public void refresh() {
        setBackgroundColor(getResources().getColor(AppConfig.toolbarColor));
    }
}
