/*
 * A form for adding a member account to the current home by username. Tapping the title's next
 * button checks that the field is non-empty and validates the name locally. It then asks the
 * account service whether the name is unique and, only on ret 0, creates the user with a random
 * six-digit password. The password is shown in a long toast and the screen is left via
 * onBackPressed. A delete icon clears the field and is shown only while the field has text.
 */
package com.melsadex.join.homed.mobile.parent;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.CryptoUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.mobile.application.MobileApplication;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberFragment extends BaseToolBarFragment {
	public static String TAG = "AddMemberFragment";
	private EditText            nickInput;

	private ImageView           deleteButton;

	private View                changeNickView;
	/**
	 * Looks up views in mRootView and relabels the title bar: the back text becomes cancel and the
	 * visible right button becomes next.
	 */
	@Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        changeNickView = mRootView.findViewById(R.id.changenickView);
        nickInput      = (EditText) mRootView.findViewById(R.id.input_nick);

        deleteButton   = (ImageView) mRootView.findViewById(R.id.input_delete);
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleBackText.setText("取消");
        setTitleText("添加成员");
        mTitleRight.setText("下一步");
    }

    /**
     * Any non-zero ret is reported as the name being taken and returns focus to the input. A null
     * response or a JSON error shows nothing.
     */
    public void checkUsername(final String username){
    	 String url = AppConfig.accountBaseUrl + "account/user/name_is_uniqueness";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("username", username);
         
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache,
                url, params, new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String response) {
                    	 Logger.debug(TAG + "checkUsername", response);
    					if (response != null) {
    						try {
    							JSONObject json = new JSONObject(response);
    							switch (json.getInt("ret")) {
    							case 0:
    								addMember(username);
    								break;
								default:
								// getActivity is null once the fragment is detached, so the toast
								// is skipped in that case.
								if (getActivity() != null)
									Toast.makeText(getActivity(), "添加失败，该用户名已被使用！", Toast.LENGTH_SHORT).show();
								nickInput.requestFocus();
								break;
								}
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}

    					}
                    }
                });
    
     }
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_changenick;
	}

	 /**
	  * The name must start with a letter, followed only by letters, digits or underscores, and be
	  * 4 to 14 characters long. For example, ab_1 passes, abc fails as too short and 1abc fails
	  * the pattern. Each failure shows its own toast and returns false.
	  */
	 boolean validateUsername(String username) {
	        if (Pattern.matches("^[a-zA-Z][a-zA-Z0-9_]*$", username)) {
	            if (username.length() < 4) {
	                showToast("用户名不能少于4个字符");
	                return false;
	            }
	            if (username.length() > 14) {
	                showToast("用户名不能超过14个字符");
	                return false;
	            }
	            return true;
	        } else {
	            showToast("用户名必须以字母开头且只能包含字母数字下划线");
	            return false;
	        }
	 }
	/**
	 * Besides the base back handling, this wires the title's right button, which starts the whole
	 * add flow.
	 */
	@Override
	protected void setBackClickListener() {
		super.setBackClickListener();
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username=nickInput.getText().toString();
				if(!TextUtils.isEmpty(username)){
					if (validateUsername(username)){
						checkUsername(username);
					}
				}else{
					Toast.makeText(getActivity(), "用户名不能为空！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
    public void addMember(final String username){
		String url = AppConfig.accountBaseUrl + "account/user/add";
		RequestParams params = new RequestParams();
		params.put("username",username);
		// homeId is sent as a string. The nickname defaults to the username, and the icon and
		// birthday are fixed values.
		params.put("homeid",AppConfig.homeId+"");
		params.put("nickname",username);
		params.put("iconid","1");
		params.put("birthday","1970-1-1");
		// Each member gets its own six-digit password, shown once the account is made.
		final String password = String.format("%06d", new SecureRandom().nextInt(1000000));
		// The value sent as pwd is CryptoUtils.md5 of the digits. The plain digits stay in the
		// final local only for the success toast.
		params.put("pwd", CryptoUtils.md5(password));
		params.put("accesstoken", AppConfig.accessToken);
		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache,
                url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
            	if(response!=null){
            		Logger.debug(TAG+"addCount", response);
                	try {
    					JSONObject jobj = new JSONObject(response);
    					int ret = jobj.getInt("ret");
    					Activity activity = getActivity();
    					// Returns when the fragment is no longer attached, so no toast or back
    					// navigation happens after the screen is gone.
    					if (activity == null) {
    						return;
    					}
    					switch (ret) {
    					// On ret 0 the plain password is shown once and the fragment steps back.
    					// Other ret values and parse errors show a generic failure toast.
    					case 0:
    					    @SuppressWarnings("unused")
    						Long user_id=jobj.getLong("user_id");
							Toast.makeText(activity, "添加成功，密码是："+password, Toast.LENGTH_LONG).show();
							activity.onBackPressed();
							break;
						default:
							Toast.makeText(activity, "添加失败！", Toast.LENGTH_SHORT).show();
							break;
						}
					}catch (JSONException e) {
    					e.printStackTrace();
    					if (getActivity() != null) {
    						Toast.makeText(getActivity(), "添加失败！", Toast.LENGTH_SHORT).show();
    					}
    				}
            	}
            }
        }); 
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		// Both views share clickListener, which tells them apart by id.
		changeNickView.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        nickInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the delete icon visible only while the field has text, including after the
                // icon itself clears it.
                if (TextUtils.isEmpty(s.toString())) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
	}
	
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.changenickView:
                	CryptoUtils.hideSoftKeyboard(getActivity());
                    break;
                case R.id.input_delete:
                    // Clearing the field fires afterTextChanged, which then hides this delete
                    // button.
                    nickInput.setText("");
                    break;
                default:
                    break;
            }
        }
    };

}
