/*
 * Shows a channel's comments as a threaded list. It fetches up to 500 comments for the channel id
 * taken from the fragment arguments, sorts them by how many ids their quote field holds, links
 * them into a tree of top comments, replies and sub-replies, and hands the top comments to the
 * adapter. The adapter draws each top comment with its replies nested below it, folds long threads
 * behind a show button, and keeps each thread's fold state in a map shared across rows. Tapping a
 * comment, a reply or the input area opens a popup, and any popup result triggers a reload, as
 * does tapping the refresh area.
 */
package cn.melsadex.business.common.annualmeeting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import com.melsadex.join.homed.data.ImageLoader;
import cn.melsadex.android.widget.BaseListAdapter;
import cn.melsadex.android.widget.MergeAdapter;
import cn.melsadex.business.common.R;
import cn.melsadex.widget.CircleImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.widget.HFreeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnnualCommentFragment extends Fragment {


    public final String TAG = AnnualEpgFragment.class.getSimpleName();
    private String channelId = "";
    private TextView backButton;
    private HFreeListView commentList;
    private TextView commentInputIcon;
    private ImageView refreshImage;
    private ProgressBar progressBar;
    private View commentView;
    private View refreshView;
    private CommentAdapter adapter;

    /**
     * Fold state of each top comment, keyed by its comment id as a string, where true means all
     * replies are shown. bindReplies writes it on every bind, and getView reads it so that a
     * recycled row restores the state chosen for the comment it now shows. Entries are only ever
     * put, so a state outlives a reload for any comment that keeps its id.
     */
    HashMap<String, Boolean> replyStates = new HashMap<>();

    /**
     * Adapter over top-level comments only; replies are not list items but views rebuilt inside
     * each row's reply container on every bind.
     */
    class CommentAdapter extends BaseListAdapter<CommentChild> {

        public CommentAdapter(Context context, List<CommentChild> objects) {
            super(context, 0, objects);
        }

        class CommentViewHolder {
            LinearLayout root;
            CircleImageView avatar;
            TextView nameLabel;
            TextView dateText;
            TextView contentText;
            TextView showButton;
            TextView foldButton;
            ImageView replyIcon;
            LinearLayout contentLayout;
            LinearLayout replyContainer;
            View replyView;
        }

        /**
         * Counts two levels only: each direct reply plus that reply's own children. For example,
         * replies with 3 and 0 sub-replies give 2 + 3 = 5. A comment without a children list gives
         * 0.
         */
        private int countReplies(CommentChild child) {
            int result = 0;
            if (child.getChildren() == null) {
                return result;
            }
            for (CommentChild child1 : child.getChildren()) {
                result++;
                if (child1.getChildren() == null) continue;
                result += child1.getChildren().size();
            }
            return result;
        }

        /**
         * Stores the fold state before anything else, so a comment with no replies is also
         * recorded. Rows are recycled and the show and fold buttons call this again on the same
         * holder, so the container is emptied before it is refilled; without that, reply views
         * would pile up.
         */
        private void bindReplies(final CommentViewHolder viewHolder, CommentChild child, boolean showAll) {
            replyStates.put("" + child.getCommentInfo().getComment_id(), showAll);
            if (child.getChildren() == null || child.getChildren().size() <= 0) {
                viewHolder.replyView.setBackgroundColor(0);
                viewHolder.replyContainer.setVisibility(View.GONE);
                viewHolder.root.setPadding(0, 0, 0, 0);
                return;
            }
            // A thread with replies gets bottom padding and the reply background, and both are
            // undone in the branch above, because a recycled row may have shown a thread before.
            viewHolder.root.setPadding(0, 0, 0, (int)AppConfig.dpToPx(10.0F));
            viewHolder.replyContainer.removeAllViews();
            viewHolder.replyContainer.setVisibility(View.VISIBLE);
            viewHolder.replyView.setBackground(getResources().getDrawable(R.drawable.annual_meeting_background_commentreply));
            for (CommentChild child1 : child.getChildren()) {
                addReplies(viewHolder.replyContainer, child1, showAll);
            }
        }

        /**
         * Adds one direct reply as a root row, then its sub-replies as nested rows. The folded
         * limit counts every view already in the shared container, including the rows of earlier
         * replies.
         */
        private void addReplies(LinearLayout container, CommentChild child, boolean showAll) {
            if (child == null) {
                return;
            }
            // The root row is added before any check, so folding never hides a direct reply.
            // Example: replies A (two sub-replies) and B (one sub-reply), folded: A, A1 and A2
            // bring the count to 3, B is still added as a fourth row, and B's sub-reply is cut.
            addReplyView(container, child, true);
            if (child.getChildren() == null || child.getChildren().size() <= 0) {
                return;
            }

            // When folded, nested replies stop once the container holds three views
            for (CommentChild child1 : child.getChildren()) {
                if (!showAll && container.getChildCount() >= 3)
                    return;
                addReplyView(container, child1, false);
                if (!showAll && container.getChildCount() >= 3)
                    return;
            }

        }

        /**
         * Builds one freshly inflated reply row, so nothing carries over from an earlier comment.
         * Root rows keep the reply icon and open the popup quoting this reply's id when tapped.
         * Nested rows hide the icon, show the quote label and the parent's nick name, and get no
         * click listener.
         */
        void addReplyView(LinearLayout container, CommentChild child, boolean isRoot) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.annual_meeting_reply_comment_view, container, false);
            TextView replyIcon = (TextView) v.findViewById(R.id.reply_icon);
            IconFontUtils.setIconFont(replyIcon);
            replyIcon.setTextColor(Color.parseColor("#ff9933"));
            TextView text1 = (TextView) v.findViewById(R.id.reply_text1);
            TextView text3 = (TextView) v.findViewById(R.id.reply_text3);
            text1.setTextColor(Color.parseColor("#eb6100"));
            text3.setTextColor(Color.parseColor("#eb6100"));
            TextView quoteLabel = (TextView) v.findViewById(R.id.reply_text2);
            TextView dateText = (TextView) v.findViewById(R.id.reply_text4);
            dateText.setTextColor(Color.parseColor("#999999"));
            v.findViewById(R.id.bottom_line).setBackgroundColor(Color.parseColor("#cccc99"));
            final CommentListObject.CommentListItem item = child.getCommentInfo();
            text1.setText(item.getNick_name());
            dateText.setText(DateFormatter.formatTime(item.getTime()));
            TextView contentText = (TextView) v.findViewById(R.id.reply_content);
            contentText.setText(item.getComment());
            contentText.setTextColor(Color.parseColor("#333333"));

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CommentPopupWindow(getActivity(), channelId, "" + item.getComment_id(), inputListener).showAtLocation(commentList, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };
            if (isRoot) {
                v.findViewById(R.id.linear_content).setOnClickListener(listener);
                quoteLabel.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
            } else {
                replyIcon.setVisibility(View.GONE);
                quoteLabel.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
                // The parent's name is set only when the parent exists and has a non-empty nick
                // name; otherwise the field keeps the layout's own text.
                if (child.getParent() != null && !TextUtils.isEmpty(child.getParent().getCommentInfo().getNick_name())) {
                    text3.setText(child.getParent().getCommentInfo().getNick_name());
                }
            }

            container.addView(v);
        }

        /**
         * Replaces every item, then refreshes the list; it is called once per successful load with
         * the rebuilt tree.
         */
        public void setComments(List<CommentChild> comments) {
            clearItems();
            addItems(comments);
            notifyDataSetChanged();
        }

        /**
         * Fixed colours, the icon font and the holder are set up only when a row is first
         * inflated. Everything that depends on the comment, including the click listeners, is set
         * again on every bind, because the row may be recycled from another comment.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final CommentViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.annual_meeting_list_item_comment_3, parent, false);
                viewHolder = new CommentViewHolder();
                viewHolder.root = (LinearLayout) convertView.findViewById(R.id.linear);
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.comment_read_img);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.comment_read_content);
                viewHolder.contentText.setTextColor(getResources().getColor(R.color.white));
                viewHolder.nameLabel = (TextView) convertView.findViewById(R.id.comment_read_label);
                viewHolder.nameLabel.setTextColor(Color.parseColor("#ffff99"));
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.comment_date);
                viewHolder.dateText.setTextColor(Color.parseColor("#ffff99"));
                viewHolder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
                viewHolder.replyContainer = (LinearLayout) convertView.findViewById(R.id.commentView);
                viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linear_content);
                viewHolder.showButton = (TextView) convertView.findViewById(R.id.btn_show);
                viewHolder.foldButton = (TextView) convertView.findViewById(R.id.btn_fold);
                IconFontUtils.setIconFont(viewHolder.foldButton);
                viewHolder.foldButton.setVisibility(View.GONE);
                viewHolder.replyView = convertView.findViewById(R.id.replyview);
                convertView.findViewById(R.id.top_line).setBackgroundColor(Color.parseColor("#cc6666"));
                viewHolder.replyContainer.setBackgroundColor(0);
                viewHolder.showButton.setBackgroundColor(0);
                viewHolder.foldButton.setBackgroundColor(0);
                viewHolder.showButton.setTextColor(Color.parseColor("#eb6100"));
                viewHolder.foldButton.setTextColor(Color.parseColor("#eb6100"));
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (CommentViewHolder) convertView.getTag();
            }

            final CommentChild child = (CommentChild) getItem(position);
            viewHolder.contentText.setText(child.getCommentInfo().getComment());

            // The name and avatar are cleared when absent, so a recycled row with an empty nick
            // name or icon does not keep the previous comment's value.
            if (!TextUtils.isEmpty(child.getCommentInfo().getNick_name())) {
                viewHolder.nameLabel.setText(child.getCommentInfo().getNick_name());
            } else {
                viewHolder.nameLabel.setText("");
            }
            viewHolder.dateText.setText(DateFormatter.formatTime(child.getCommentInfo().getTime()));

            if (!TextUtils.isEmpty(child.getCommentInfo().geticon())) {
                ImageLoader.getInstance(viewHolder.avatar.getContext()).displayImage(child.getCommentInfo().geticon(), viewHolder.avatar);
            } else {
                viewHolder.avatar.setImageDrawable(null);
            }

            // A comment with no stored state starts folded.
            Boolean showState = false;
            showState = replyStates.get("" + child.getCommentInfo().getComment_id());
            if (showState == null) {
                showState = false;
            }
            int replyCount = countReplies(child);
            // Threads with three or fewer counted replies show neither button and are always bound
            // fully expanded. Example: four counted replies and no stored state show the show
            // button labelled with 4, and the thread is bound folded.
            if (child.getChildren() == null || replyCount <= 3) {
                viewHolder.showButton.setVisibility(View.GONE);
                viewHolder.foldButton.setVisibility(View.GONE);
                showState = true;
            } else {
                if (!showState) {
                    viewHolder.showButton.setVisibility(View.VISIBLE);
                    viewHolder.foldButton.setVisibility(View.GONE);
                    viewHolder.showButton.setText("查看全部回复(" + replyCount + ")");
                } else {
                    viewHolder.showButton.setVisibility(View.GONE);
                    viewHolder.foldButton.setVisibility(View.VISIBLE);
                }
            }

            // Because the forced true for short threads is passed on here, those threads are
            // stored as expanded.
            bindReplies(viewHolder, child, showState);


            // Expanding rebuilds the replies in full and swaps the buttons without a list refresh.
            // The new state reaches replyStates through bindReplies, so it survives recycling.
            viewHolder.showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindReplies(viewHolder, child, true);
                    viewHolder.showButton.setVisibility(View.GONE);
                    viewHolder.foldButton.setVisibility(View.VISIBLE);
                }
            });

            // Folding rebuilds with the limit and recounts the replies for the label, in case the
            // children changed since the row was bound.
            viewHolder.foldButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindReplies(viewHolder, child, false);
                    viewHolder.showButton.setText("查看全部回复(" + countReplies(child) + ")");
                    viewHolder.showButton.setVisibility(View.VISIBLE);
                    viewHolder.foldButton.setVisibility(View.GONE);
                }
            });

            // Tapping a top comment opens the popup with that comment's id, the same way a root
            // reply row passes its own id.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CommentPopupWindow(getActivity(), channelId, "" + child.getCommentInfo().getComment_id(), inputListener).showAtLocation(commentList, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };

            viewHolder.contentLayout.setOnClickListener(listener);

            return convertView;
        }
    }

    /**
     * Last parsed response, replaced on each load that returns data.
     */
    private CommentListObject commentListObject = null;

    /**
     * Reloads on every result, whatever the success flag says.
     */
    CommentPopupWindow.ResultCallback inputListener = new CommentPopupWindow.ResultCallback() {
        @Override
        public void onResult(Boolean success) {
            loadComments(channelId);
        }
    };

    /**
     * Spinner and refresh image take turns: only one of the two is visible at a time.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        refreshImage.setVisibility(View.GONE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        refreshImage.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the single comment adapter in a MergeAdapter and starts the first load at once. The
     * refresh area shows the spinner before reloading, while this first load does not.
     */
    private void initViews(View root) {
        backButton = (TextView) root.findViewById(R.id.comment_back);
        IconFontUtils.setIconFont(backButton);
        commentList = (HFreeListView) root.findViewById(R.id.annual_commentlist);
        commentInputIcon = (TextView) root.findViewById(R.id.commentinput_icon);
        IconFontUtils.setIconFont(commentInputIcon);
        refreshImage = (ImageView) root.findViewById(R.id.reflashImage);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        commentView = root.findViewById(R.id.commentView);
        refreshView = root.findViewById(R.id.reflashView);
        MergeAdapter adapters = new MergeAdapter();
        adapter = new CommentAdapter(getActivity(), new ArrayList<CommentChild>());
        adapters.addAdapter(adapter);
        commentList.setAdapter(adapters);
        loadComments(channelId);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadComments(channelId);
            }
        });

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input area opens the popup with a null comment id, unlike row taps, which
                // pass the tapped comment's id.
                new CommentPopupWindow(getActivity(), channelId, null, inputListener).showAtLocation(commentList, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

    }

    /**
     * With an empty channel id no request is sent and only the spinner is reset. Otherwise a
     * single request asks for page 1 with 500 items, and any comments beyond that are never
     * fetched or shown.
     */
    private void loadComments(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            hideLoading();
            return;
        }
        String url = AppConfig.API_BASE_URL + "score/get_history_comment?" +
                "accesstoken=" + AppConfig.ACCESS_TOKEN + "&" +
                "id=" + channelId + "&" +
                "deleteflag=2&" +
                "pageidx=1&" +
                "pagenum=" + 500 + "&" +
                "asc=0";


        // ForceUpdate is the helper's callback type for this call. The spinner is hidden before
        // the null check, so it also stops when no data comes back.
        JSONApiHelper.callJSONAPI(getContext(), JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String data) {
                hideLoading();
                // A null response leaves the adapter's current items in place.
                if (data != null) {
                    Gson gson = new GsonBuilder().create();
                    List<CommentChild> commentList = new ArrayList<>();
                    List<CommentChild> replyList = new ArrayList<>();
                    List<CommentChild> replyList2 = new ArrayList<>();
                    commentListObject = gson.fromJson(data, CommentListObject.class);
                    if (commentListObject.getComment_list() != null) {
                        // A quote with one id answers a top comment, a quote with two ids answers a reply
                        for (CommentListObject.CommentListItem commentListItem : commentListObject.getComment_list()) {
                            // A new wrapper is made for every item, so each load builds its tree
                            // from scratch and no stale children carry over.
                            CommentChild child = new CommentChild();
                            child.setCommentInfo(commentListItem);
                            // split drops trailing empty parts, so "7|" counts as one id. A quote
                            // that splits into three or more parts matches no branch and is
                            // dropped.
                            if (TextUtils.isEmpty(commentListItem.getQuote_comment())) {
                                commentList.add(child);
                                child.setParent(null);
                            } else if (commentListItem.getQuote_comment().split("\\|").length == 1) {
                                replyList.add(child);
                            }else if (commentListItem.getQuote_comment().split("\\|").length == 2) {
                                replyList2.add(child);
                            }
                        }

                        // Sub-replies are attached before replies are, and each one goes to the
                        // first reply whose id equals the first id of its quote. For example, "15|7"
                        // goes under reply 15. Sub-replies with no match are dropped.
                        for (CommentChild reply2 : replyList2) {
                            for (CommentChild reply : replyList) {
                                if (reply2.getCommentInfo().getQuote_comment().split("\\|")[0].equals("" + reply.getCommentInfo().getComment_id())) {

                                    if (reply.getChildren() == null) {
                                        reply.setChildren(new ArrayList<CommentChild>());
                                    }
                                    reply.getChildren().add(reply2);
                                    reply2.setParent(reply);

                                    break;
                                }
                            }
                        }

                        // A reply whose quoted id matches no top comment id is dropped, together
                        // with the sub-replies already attached to it.
                        for (CommentChild reply : replyList) {
                            for (CommentChild commentView : commentList) {
                                if (reply.getCommentInfo().getQuote_comment().split("\\|")[0].equals("" + commentView.getCommentInfo().getComment_id())) {

                                    if (commentView.getChildren() == null) {
                                        commentView.setChildren(new ArrayList<CommentChild>());
                                    }
                                    commentView.getChildren().add(reply);
                                    reply.setParent(commentView);

                                    break;
                                }
                            }
                        }
                        // The adapter is updated only when the comment list field is present; top
                        // comments keep the response order.
                        adapter.setComments(commentList);
                    }
                }
            }
        });
    }

    /**
     * The arguments must hold "channelid", since getArguments is dereferenced without a check; the
     * id is read before initViews starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        channelId = getArguments().getString("channelid");
        View root = inflater.inflate(R.layout.annual_meeting_fragment_comment_list, container, false);
        initViews(root);
        return root;
    }


}
