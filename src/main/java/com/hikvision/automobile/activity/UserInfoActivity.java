/*
 * Shows the signed-in user's profile and sends each field to its editor. getUserInfo fetches a
 * UserInfo with the stored session id, fills the views and keeps the object in mUserInfo. The
 * editor screens are passed that object and return a value to onActivityResult, which updates the
 * view and rebuilds mUserInfo for nickname, name and id. setUserSex is the one path here that
 * sends a change to the server; it redraws the sex row from the server's reply. Avatars go through
 * Glide into a circular drawable, and the default image is used when the URL is empty or fails to
 * load.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.hikvision.at.idea.IdCard;
import com.hikvision.at.idea.Sex;
import com.hikvision.at.idea.Url;
import com.hikvision.at.mc.contract.user.UserInfoAccession;
import com.hikvision.at.mc.contract.user.UserInfoMutation;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.mc.idea.user.UserInfo;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.ModifySexDialogFragment;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.util.accessor.Accessor;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell avatar results apart from text-field
     * results.
     */
    private static final int REQUEST_CODE_SET_AVATAR = 1;
    private static final int REQUEST_CODE_SET_INPUT_PARAM = 2;
    private ImageView ivHead;
    private TextView tvNickname;
    private TextView tvSex;
    private ImageView ivSex;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvId;
    private TextView tvEmail;
    private TextView tvAddress;
    /**
     * Stays null until getUserInfo succeeds. The sex row checks for that, while the other rows
     * pass it on as it is.
     */
    private UserInfo mUserInfo;
    /**
     * Unmasked avatar URL, id and email, kept because the views show the id masked and the editors
     * are fed from these fields.
     */
    private String mAvatarUrl;
    private String mId;
    private String mEmail;
    private String mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initTitleBar(getString(R.string.user_info));
        ivHead = findViewById(R.id.iv_head);
        tvNickname = findViewById(R.id.tv_nickname);
        tvSex = findViewById(R.id.tv_sex);
        ivSex = findViewById(R.id.iv_sex);
        tvName = findViewById(R.id.tv_name);
        tvMobile = findViewById(R.id.tv_mobile);
        tvId = findViewById(R.id.tv_id);
        tvEmail = findViewById(R.id.tv_email);
        tvAddress = findViewById(R.id.tv_address);

        findViewById(R.id.rl_head).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_name).setOnClickListener(this);
        findViewById(R.id.rl_id).setOnClickListener(this);
        findViewById(R.id.rl_email).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        getUserInfo();
    }

    private void getUserInfo() {
        // The session is read again on each call, and it is final because the callback reads its
        // username.
        final Session session = PreferencesUtils.readSession(this);
        Users.connections().toAccessUserInfo().sessionId(session.getId()).asAccessor().access(
                new Accessor.Callback<UserInfoAccession.Result>() {
                    @Override
                    public void onResult(UserInfoAccession.Result result) {
                        // Results that arrive after the screen is gone are dropped, so no view is
                        // touched.
                        if (!isAlive()) {
                            return;
                        }
                        mUserInfo = result.getUserInfo();
                        tvNickname.setText(mUserInfo.getNickname());
                        // Any sex other than MALE is shown as female.
                        if (mUserInfo.getSex() == Sex.MALE) {
                            tvSex.setText(getString(R.string.male));
                            Glide.with(UserInfoActivity.this).load(R.drawable.my_image_list_male).into(ivSex);
                        } else {
                            tvSex.setText(getString(R.string.female));
                            Glide.with(UserInfoActivity.this).load(R.drawable.my_image_list_female).into(ivSex);
                        }
                        // A missing name is shown as empty text.
                        tvName.setText(mUserInfo.optName().or(""));
                        // The mobile number comes from the session username, not from UserInfo,
                        // and is shown masked.
                        tvMobile.setText(StringUtil.getHiddenMobileNum(session.getUsername()));
                        // A missing id card becomes "". The raw value is kept in mId, and only the
                        // masked form is displayed.
                        mId = mUserInfo.optIdCard().map(IdCard.toAsString()).or("");
                        tvId.setText(StringUtil.getHiddenIdNum(mId));
                        // Email and address are not read from UserInfo here; both start out as ""
                        // on every load.
                        mEmail = "";
                        tvEmail.setText(mEmail);
                        mAddress = "";
                        tvAddress.setText(mAddress);
                        // A missing avatar URL becomes "", and loadHeadImage then shows the
                        // default image.
                        mAvatarUrl = mUserInfo.optAvatarUrl().orNull() != null ?
                                mUserInfo.optAvatarUrl().get().asString() : "";
                        loadHeadImage(mAvatarUrl);
                    }

                    @Override
                    public void onException(Exception e) {
                        showToastFailure(UserInfoActivity.this,ErrorCodesUtil.getHttpErrorMsg(e));
                    }
                });
    }

    private void loadHeadImage(String url) {
        // A null or empty URL skips the network load and goes to the default image.
        if (TextUtils.isEmpty(url)) {
            loadDefaultHeadImage();
        } else {
            RequestOptions options = new RequestOptions();
            options.centerCrop().placeholder(R.drawable.my_image_head).fallback(R.drawable.my_image_head);
            Glide.with(UserInfoActivity.this).asBitmap().load(url).apply(options).into(new BitmapImageViewTarget(ivHead) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    ivHead.setImageDrawable(circularBitmapDrawable);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A failed download swaps in the default image, also drawn as a circle.
                    super.onLoadFailed(errorDrawable);
                    loadDefaultHeadImage();
                }
            });
        }
    }

    /**
     * Loads the bundled head image through the same circular target, so the default matches a real
     * avatar in shape.
     */
    private void loadDefaultHeadImage() {
        RequestOptions options = new RequestOptions();
        options.centerCrop().placeholder(R.drawable.my_image_head).fallback(R.drawable.my_image_head);
        Glide.with(UserInfoActivity.this).asBitmap().load(R.drawable.my_image_head).apply(options)
                .into(new BitmapImageViewTarget(ivHead) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivHead.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Encodes sex as 0 for MALE and anything else for FEMALE, the same scheme onClick uses for the
     * dialog argument. The change is built as a copy of mUserInfo, and the server's returned
     * UserInfo replaces mUserInfo. On failure the error is only logged and the row keeps its old
     * value.
     */
    public void setUserSex(final int sex) {
        Session session = PreferencesUtils.readSession(this);
        UserInfo userInfo = UserInfo.builder(mUserInfo).sex(sex == 0 ? Sex.MALE : Sex.FEMALE).build();
        Users.connections().toModifyUserInfo().sessionId(session.getId()).userInfo(userInfo).asAccessor()
                .access(new Accessor.Callback<UserInfoMutation.Result>() {
                    @Override
                    public void onResult(UserInfoMutation.Result result) {
                        if (!isAlive()) {
                            return;
                        }
                        mUserInfo = result.getUserInfo();
                        if (mUserInfo.getSex() == Sex.MALE) {
                            tvSex.setText(getString(R.string.male));
                            Glide.with(UserInfoActivity.this).load(R.drawable.my_image_list_male).into(ivSex);
                        } else {
                            tvSex.setText(getString(R.string.female));
                            Glide.with(UserInfoActivity.this).load(R.drawable.my_image_list_female).into(ivSex);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        HikLog.errorLog("mc", ErrorCodesUtil.getHttpErrorMsg(e));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The avatar editor gets the current user info and URL; its result comes back under
        // REQUEST_CODE_SET_AVATAR.
        if (v.getId() == R.id.rl_head) {
            Intent intent = new Intent(this, ModifyUserAvatarActivity.class);
            intent.putExtra("param_user_info", mUserInfo);
            intent.putExtra("param_avatar_url", mAvatarUrl);
            startActivityForResult(intent, REQUEST_CODE_SET_AVATAR);
        } else if (v.getId() == R.id.rl_nickname) {
            Intent intent = new Intent(this, ParamsInputActivity.class);
            intent.putExtra("param_type", "user_nickname");
            intent.putExtra("param_title", getString(R.string.user_nickname));
            // The nickname editor is prefilled from the displayed text, not from mUserInfo.
            intent.putExtra("param_param", tvNickname.getText().toString());
            intent.putExtra("param_user_info", mUserInfo);
            startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
        } else if (v.getId() == R.id.rl_sex) {
            if (mUserInfo == null) {
                return;
            }
            ModifySexDialogFragment modifyAvatar = new ModifySexDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("param_sex", mUserInfo.getSex() == Sex.MALE ? 0 : 1);
            modifyAvatar.setArguments(bundle);
            modifyAvatar.showAllowingStateLoss(getSupportFragmentManager());
        } else if (v.getId() == R.id.rl_name) {
            Intent intent = new Intent(this, ParamsInputActivity.class);
            intent.putExtra("param_type", "user_name");
            intent.putExtra("param_title", getString(R.string.user_name));
            // A blank or whitespace-only name is passed as "", so the editor opens empty.
            if (TextUtils.isEmpty(tvName.getText().toString().trim())) {
                intent.putExtra("param_param", "");
            } else {
                intent.putExtra("param_param", tvName.getText().toString());
            }
            intent.putExtra("param_user_info", mUserInfo);
            startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
        } else if (v.getId() == R.id.rl_id) {
            Intent intent = new Intent(this, ParamsInputActivity.class);
            intent.putExtra("param_type", "user_id");
            intent.putExtra("param_title", getString(R.string.user_id));
            // The raw id from mId is passed, not the masked text in tvId.
            intent.putExtra("param_param", mId);
            intent.putExtra("param_user_info", mUserInfo);
            startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
        } else if (v.getId() == R.id.rl_email) {
            Intent intent = new Intent(this, ParamsInputActivity.class);
            intent.putExtra("param_type", "user_email");
            intent.putExtra("param_title", getString(R.string.user_email));
            intent.putExtra("param_param", mEmail);
            intent.putExtra("param_user_info", mUserInfo);
            startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
        } else if (v.getId() == R.id.rl_address) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_SET_AVATAR) {
            // A missing "result_avatar_url" gives null, and loadHeadImage shows the default image.
            mAvatarUrl = data.getStringExtra("result_avatar_url");
            loadHeadImage(mAvatarUrl);
        } else if (requestCode == REQUEST_CODE_SET_INPUT_PARAM) {
            String type = data.getStringExtra("param_type");
            String param = data.getStringExtra("param_param");
            // The result must carry "param_type"; switching on a null String throws
            // NullPointerException.
            switch (type) {
                case "user_nickname":
                    // Nickname and name are read back from their views on the next click. Id and
                    // email are also kept in fields because the editor is fed from those. The
                    // nickname, name and id go into mUserInfo too, which every later edit sends.
                    tvNickname.setText(param);
                    mUserInfo = UserInfo.builder(mUserInfo).nickname(param).build();
                    break;
                case "user_name":
                    tvName.setText(param);
                    mUserInfo = UserInfo.builder(mUserInfo).name(param).build();
                    break;
                case "user_id":
                    mId = param;
                    tvId.setText(StringUtil.getHiddenIdNum(param));
                    mUserInfo = UserInfo.builder(mUserInfo).idCard(IdCard.of(param)).build();
                    break;
                case "user_email":
                    // Email changes only mEmail and the view, so mUserInfo is left as it was.
                    mEmail = param;
                    tvEmail.setText(param);
                    break;
                // Any other type is ignored.
                default:
            }
        }
    }
}
