/*
 * Collects the feedback text and the chosen pictures, then sends them in two stages on a
 * background thread. First each picture file is uploaded and its returned URL is joined into a
 * |-separated list; only then is the feedback/add request posted with the access token. The text
 * outlives the page through the static feedbackContent, which a TextWatcher keeps in step with the
 * input. The picture list is re-read from dbHelper in onResume, so pictures added in AlbumActivity
 * appear on return. A ret of 0 clears both stores and finishes the activity, and an upload failure
 * stops before the request is sent.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.photo.AlbumActivity;
import com.melsadex.join.homed.photo.ImageItem;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpPoster;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Sends the user's feedback text to the server, with the pictures chosen in the album (AlbumActivity
 * keeps them in dbHelper's table_image): each is uploaded first and the feedback names their URLs.
 * The draft stays in feedbackContent and table_image until it is sent or ChangeInfoActivity
 * discards it on back.
 */
public class FeedBackFragment extends BaseToolBarFragment {
    /**
     * Static so a draft outlives this fragment instance: initData puts it back in the input,
     * afterTextChanged updates it on every edit, and a successful send resets it to empty.
     */
    public static String feedbackContent = "";

    EditText feedbackInput;
    LinearLayout picturesLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_feedback;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("意见反馈");
        feedbackInput = (EditText) mRootView.findViewById(R.id.feedback_input);
        picturesLayout = (LinearLayout) mRootView.findViewById(R.id.pictures);
        // Restored before the watcher is added, so this setText does not itself run
        // afterTextChanged.
        feedbackInput.setText(feedbackContent);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                feedbackContent = s.toString();
            }
        });
        mRootView.findViewById(R.id.add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without asking for a result; the chosen pictures are picked up from
                // dbHelper when onResume runs on return.
                startActivity(new Intent(getActivity(), AlbumActivity.class));
            }
        });
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is judged after trimming, so whitespace-only feedback is refused with
                // a toast, and the trimmed text is what gets sent.
                String content = feedbackInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("反馈内容不能为空！");
                } else {
                    sendFeedback(content);
                }
            }
        });
    }

    /** The pictures chosen in the album, shown again each time the page comes back from it. */
    @Override
    public void onResume() {
        super.onResume();
        // The thumbnails are rebuilt on every resume, so the old views are removed first to avoid
        // duplicates after each return from the album.
        picturesLayout.removeAllViews();
        // 64 dp in pixels, e.g. 128 px at a density of 2.0; each thumbnail is a square of that
        // size.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (ImageItem item : dbHelper.getInstance(getActivity()).getImages()) {
            ImageView image = new ImageView(getActivity());
            picturesLayout.addView(image, new LinearLayout.LayoutParams(size, size));
            // centerCrop fills the square from the local file and cuts off what overflows.
            Glide.with(this).load(new File(item.getPath())).centerCrop().into(image);
        }
    }

    private void sendFeedback(final String content) {
        // The image list is read on the calling thread before going async, and the background task
        // works on this snapshot.
        final List<ImageItem> images = dbHelper.getInstance(getActivity()).getImages();
        HttpPoster.runAsync(new Runnable() {
            @Override
            public void run() {
                StringBuilder pictures = new StringBuilder();
                try {
                    for (int i = 0; i < images.size(); i++) {
                        // Each upload gets its own file name from the user id, the current
                        // milliseconds and the index, e.g. <userId>_<millis>_0.jpg for the first
                        // picture.
                        String answer = HttpPoster.upload(AppConfig.serverUrl + "httpdocsup/feedback/" + AppConfig.userId + "_"
                                + System.currentTimeMillis() + "_" + i + ".jpg", new File(images.get(i).getPath()));
                        // Each answer must be JSON with a url field. URLs are joined by | with
                        // none before the first, so two pictures give url0|url1.
                        pictures.append(i > 0 ? "|" : "").append(new JSONObject(answer).getString("url"));
                    }
                } catch (Exception e) {
                    // Any exception from an upload or from parsing its answer abandons the whole
                    // send. The toast is posted to the main thread because this runs in the
                    // background, and nothing is submitted.
                    HttpPoster.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("图片上传失败！");
                        }
                    });
                    return;
                }
                // Reached only after every picture uploaded; with no pictures the pictures
                // parameter is an empty string.
                RequestParams params = new RequestParams();
                params.put("accesstoken", AppConfig.accessToken);
                params.put("content", content);
                params.put("pictures", pictures.toString());
                JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                        AppConfig.serverUrl + "feedback/add", params, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                // The answer may arrive after the page is gone, and without an
                                // activity there is nothing to toast or finish.
                                if (getActivity() == null) return;
                                BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                                // A null parse or a non-zero ret counts as failure and keeps the
                                // draft, so the user can send again.
                                if (resp != null && resp.ret == 0) {
                                    feedbackContent = "";
                                    // Clears the chosen pictures along with feedbackContent, so
                                    // the next feedback starts without them.
                                    dbHelper.getInstance(getActivity()).clearTable("table_image");
                                    showToast("感谢您的反馈！");
                                    getActivity().finish();
                                } else {
                                    showToast("反馈提交失败！");
                                }
                            }
                        });
            }
        });
    }
}
