package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.BaseListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.util.DateFormatter;

import java.util.List;

/**
 * The comments on a program, one row per top-level comment: avatar, name ("游客" for guests),
 * time, text, the praise and degrade counts, and under it the replies of its reply tree. The
 * praise or degrade icon of the user's own vote (my_praise_record 1 or 0) is drawn in the theme
 * colour. Taps on the comment (R.id.linear) and on the four praise views go to the item click
 * listener with the row's holder; a tap on a reply goes to onReplyClicked. The vote itself is the
 * caller's work.
 */
public class CommentAdapter extends BaseListAdapter<CommentChild> {

    private static final int NO_VOTE_COLOR = Color.parseColor("#929292");

    public interface OnItemClickListener {
        void onItemClick(BaseAdapter adapter, View view, ViewHolder holder, int position);
    }

    public static class ViewHolder {
        public ImageView avatarImage;
        public TextView nameText;
        public TextView dateText;
        public TextView contentText;
        public LinearLayout replyContainer;
        public ImageView praiseIcon;
        public TextView praiseText;
        public ImageView degradeIcon;
        public TextView degradeText;
    }

    private OnItemClickListener listener;

    /**
     * programId names the program the comments belong to; the rows do not need it.
     */
    public CommentAdapter(Context context, String programId, List<CommentChild> comments) {
        super(context, 0, comments);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A reply shown under a comment was tapped.
     */
    public void onReplyClicked(CommentListObject.CommentListItem item) {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vad_comment_item, parent, false);
            holder = new ViewHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.vad_poster);
            holder.nameText = (TextView) convertView.findViewById(R.id.vad_name);
            holder.dateText = (TextView) convertView.findViewById(R.id.vad_date);
            holder.contentText = (TextView) convertView.findViewById(R.id.vad_content);
            holder.replyContainer = (LinearLayout) convertView.findViewById(R.id.vad_replies);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.up_icon);
            holder.praiseText = (TextView) convertView.findViewById(R.id.up_text);
            holder.degradeIcon = (ImageView) convertView.findViewById(R.id.down_icon);
            holder.degradeText = (TextView) convertView.findViewById(R.id.down_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentListObject.CommentListItem comment = getItem(position).getCommentInfo();
        holder.nameText.setText(displayName(comment));
        holder.dateText.setText(DateFormatter.format(comment.getTime()));
        holder.contentText.setText(comment.getComment());
        if (!TextUtils.isEmpty(comment.geticon())) {
            ImageLoader.load(comment.geticon(), holder.avatarImage);
        } else {
            holder.avatarImage.setImageResource(R.drawable.user_default_img);
        }
        holder.praiseText.setText("" + comment.getPraise_num());
        holder.degradeText.setText("" + comment.getDegrade_num());
        int themeColor = getContext().getResources().getColor(AppConfig.themeColor);
        holder.praiseIcon.setColorFilter(comment.getMy_praise_record() == 1 ? themeColor : NO_VOTE_COLOR);
        holder.degradeIcon.setColorFilter(comment.getMy_praise_record() == 0 ? themeColor : NO_VOTE_COLOR);

        holder.replyContainer.removeAllViews();
        addReplies(holder.replyContainer, getItem(position).getChildren());

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(CommentAdapter.this, v, holder, position);
                }
            }
        };
        convertView.findViewById(R.id.linear).setOnClickListener(click);
        holder.praiseIcon.setOnClickListener(click);
        holder.praiseText.setOnClickListener(click);
        holder.degradeIcon.setOnClickListener(click);
        holder.degradeText.setOnClickListener(click);
        return convertView;
    }

    /**
     * One line "name：text" per reply, each reply followed by the replies to it.
     */
    private void addReplies(LinearLayout container, List<CommentChild> replies) {
        if (replies == null) {
            return;
        }
        for (CommentChild reply : replies) {
            final CommentListObject.CommentListItem item = reply.getCommentInfo();
            TextView line = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.vad_comment_reply, container, false);
            line.setText(displayName(item) + "：" + item.getComment());
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReplyClicked(item);
                }
            });
            container.addView(line);
            addReplies(container, reply.getChildren());
        }
    }

    private static String displayName(CommentListObject.CommentListItem comment) {
        String name = comment.getNick_name();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.startsWith("guest_") ? "游客" : name;
    }
}
