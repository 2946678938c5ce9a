/*
 * Shows the signed-in user's account page and routes taps on its rows to other screens. At setup
 * it fetches the user's nickname and avatar for the stored session and shows the mobile number
 * masked. The avatar is drawn as a circle, and a built-in default image is used when there is no
 * address or the download fails. While the page is visible it colors the status bar and checks for
 * an app update, which turns on a red dot. A confirmed logout and a successful password reset both
 * clear the auto_login preference, open the login screen and finish the host activity.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.hikvision.at.mc.contract.user.UserInfoAccession;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.mc.idea.user.UserInfo;
import com.hikvision.at.user.contract.SessionDeletion;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.BuildConfig;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumImageLocalActivity;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.activity.MessageCenterActivity;
import com.hikvision.automobile.activity.ResetPasswordEntryActivity;
import com.hikvision.automobile.activity.UserInfoActivity;
import com.hikvision.automobile.activity.VersionActivity;
import com.hikvision.automobile.activity.WebViewActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.utils.AppUpdateUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.util.accessor.Accessor;

/**
 * One click listener serves every row, and onClick tells them apart by view id.
 */
public class MeRemoteFragment extends BaseFragment implements View.OnClickListener{

    /**
     * The two request codes let onActivityResult tell which screen has returned.
     */
    private static final int REQUEST_CODE_RESET_PASSWORD = 1;
    private static final int REQUEST_CODE_USER_INFO = 2;

    private View vVersionRedDot;
    private ImageView ivHead;
    private TextView tvNickname;
    private TextView tvMobile;
    /**
     * Holds the status bar color saved when the page becomes visible, so hiding the page can
     * restore it; until the first visible call it is 0, and that is what a hide would apply.
     */
    private int mPreviousColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_me_remote);
    }

    @Override
    public void findView(View view) {
        vVersionRedDot = view.findViewById(R.id.version_reddot);
        ivHead = (ImageView) view.findViewById(R.id.iv_head);
        tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        tvMobile = (TextView) view.findViewById(R.id.tv_mobile);
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.rl_my_photo).setOnClickListener(this);
        rootView.findViewById(R.id.rl_my_video).setOnClickListener(this);
        rootView.findViewById(R.id.rl_general).setOnClickListener(this);
        rootView.findViewById(R.id.rl_message).setOnClickListener(this);
        rootView.findViewById(R.id.rl_password).setOnClickListener(this);
        rootView.findViewById(R.id.rl_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.rl_help).setOnClickListener(this);
        rootView.findViewById(R.id.rl_version).setOnClickListener(this);
        rootView.findViewById(R.id.rl_logout).setOnClickListener(this);
        rootView.findViewById(R.id.rl_user_info).setOnClickListener(this);
        // The result callback writes into tvNickname, tvMobile and ivHead, so those fields must
        // already be set when this runs.
        getUserInfo();
        // When this build flag is set, the help row is hidden, so its branch in onClick cannot be
        // reached.
        if (BuildConfig.NETURAL) {
            (rootView.findViewById(R.id.rl_help)).setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The check runs on every switch to visible, not just the first; the red dot is only ever
        // turned on here and never hidden again.
        if (isVisibleToUser) {
            checkAppUpdate();
        }

        // This hint can arrive while the fragment has no activity, and then the status bar is left
        // alone and no color is saved.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (isVisibleToUser) {
                // The current color is saved before it is overwritten, so the hide branch puts
                // back whatever was there, not a fixed value.
                mPreviousColor = window.getStatusBarColor();
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            } else {
                window.setStatusBarColor(mPreviousColor);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_my_photo) {
            startActivity(new Intent(mActivity, AlbumImageLocalActivity.class));
        } else if (id == R.id.rl_my_video) {
            startActivity(new Intent(mActivity, AlbumVideoLocalActivity.class));
        } else if (id == R.id.rl_general) {
            startActivity(new Intent(mActivity, GeneralActivity.class));
        } else if (id == R.id.rl_message) {
             startActivity(new Intent(mActivity, MessageCenterActivity.class));
        } else if (id == R.id.rl_password) {
            // This screen is started for a result so that onActivityResult can send the user to
            // login once the password has changed.
            startActivityForResult(new Intent(mActivity, ResetPasswordEntryActivity.class), REQUEST_CODE_RESET_PASSWORD);
        } else if (id == R.id.rl_feedback) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else if (id == R.id.rl_help) {
            startActivity(new Intent(getActivity(), WebViewActivity.class));
        } else if (id == R.id.rl_version) {
            startActivity(new Intent(getActivity(), VersionActivity.class));
        } else if (id == R.id.rl_logout) {
            // Logout runs only when the positive button is pressed; the negative button just
            // closes the dialog.
            showDoubleDialog(getString(R.string.dialog_title_sure),
                    getString(R.string.dialog_content_logout),
                    getString(R.string.sure),
                    getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(HikDialogFragment hikDialogFragment, int which) {
                            if (which == ID_BTN_POSITIVE) {
                                hikDialogFragment.dismiss();
                                logout();
                            } else if (which == ID_BTN_NEGATIVE) {
                                hikDialogFragment.dismiss();
                            }
                        }
                    });

        } else if (id == R.id.rl_user_info) {
            // Started for a result so the header can be fetched again when the user returns from
            // editing their details.
            startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), REQUEST_CODE_USER_INFO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_RESET_PASSWORD:
                // Only RESULT_OK leads to the exit, which is the same one logout uses; a cancelled
                // reset leaves the user on this page.
                if (resultCode == Activity.RESULT_OK) {
                    PreferencesUtils.putBoolean(mActivity, "auto_login", false);
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    mActivity.finish();
                }
                break;
            case REQUEST_CODE_USER_INFO:
                // The user info is fetched again whatever the result code, so even a cancelled
                // edit triggers a new request.
                getUserInfo();
                break;
            default:
                break;
        }
    }

    private void checkAppUpdate() {
        AppUpdateUtil appUpdateUtil
                = AppUpdateUtil.getInstance();
        // Only a successful check that reports a needed update shows the dot; forced updates,
        // failures and exceptions are ignored. The null check covers a callback that comes before
        // findView has run.
        appUpdateUtil.checkAppUpdate(mActivity, new AppUpdateUtil.OnAppUpdateCheckedListener() {
            @Override
            public void onAppUpdateCheckSuccess(boolean needUpdate) {
                if (needUpdate && vVersionRedDot != null) {
                    vVersionRedDot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAppForceUpdate(String message, String downloadUrl) {

            }

            @Override
            public void onAppUpdateCheckFail(String errorCode, String errorMsg) {

            }

            @Override
            public void onAppUpdateCheckException(Throwable e) {

            }
        });
    }

    private void getUserInfo() {
        // The session is read from preferences on the calling thread; its id goes into the request
        // and its username is later shown as the mobile number.
        final Session session = PreferencesUtils.readSession(mActivity);
        Users.connections().toAccessUserInfo().sessionId(session.getId()).asAccessor().access(new Accessor.Callback<UserInfoAccession.Result>() {
            @Override
            public void onResult(UserInfoAccession.Result result) {
                // The answer is asynchronous and may come after the fragment has been removed,
                // when its views and mActivity can no longer be used, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                UserInfo userInfo = result.getUserInfo();
                tvNickname.setText(userInfo.getNickname());
                // The mobile number comes from the stored session's username, not from the fetched
                // UserInfo.
                tvMobile.setText(StringUtil.getHiddenMobileNum(session.getUsername()));
                // A missing avatar becomes an empty string, so for a user with no avatar
                // loadHeadImage takes its default-image branch.
                String headImageUrl = userInfo.optAvatarUrl().orNull() == null ? "" : userInfo.optAvatarUrl().get().asString();
                loadHeadImage(headImageUrl);
            }

            @Override
            public void onException(Exception e) {
                if (!isAdded()) {
                    return;
                }
                showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(e));
            }
        });


    }

    private void loadHeadImage(String url) {
        // TextUtils.isEmpty treats null the same as "", so both lead to the default image.
        if (TextUtils.isEmpty(url)) {
            //头像地址为空时加载默认头像图片
            loadDefaultHeadImage();
        } else {
            // The placeholder is shown while loading, and fallback is used if the model passed to
            // Glide turns out to be null.
            RequestOptions options = new RequestOptions();
            options.centerCrop()
                    .placeholder(R.drawable.my_image_head)
                    .fallback(R.drawable.my_image_head);

            // glide 异步加载bitmap，需要主动实例化一个Target（用于加载bitmap）对象，
            // 并在该对象的setResource方法内对bitmap进行圆角、圆形处理，方可加载圆角图片
            Glide.with(mActivity)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(new BitmapImageViewTarget(ivHead) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // Each callback of this target checks isAdded first, because Glide may
                            // call it after the fragment has left its activity.
                            if (!isAdded()) {
                                return;
                            }
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            if (!isAdded()) {
                                return;
                            }
                            super.onLoadFailed(errorDrawable);

                            //头像加载失败时加载默认头像图片
                            // Glide refuses to start a load inside a target callback, so it is
                            // posted; by then the fragment may have been detached.
                            ivHead.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        loadDefaultHeadImage();
                                    }
                                }
                            });
                        }

                        @Override
                        protected void setResource(final Bitmap resource) {
                            if (!isAdded()) {
                                return;
                            }
                            // The bitmap is wrapped in a circular drawable here instead of letting
                            // the base target set it directly, which is what makes the avatar
                            // round.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivHead.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    private void loadDefaultHeadImage() {
        // The default image is loaded through Glide as well, so it gets the same center crop and
        // circle as a downloaded avatar.
        RequestOptions options = new RequestOptions();
        options.centerCrop()
                .placeholder(R.drawable.my_image_head)
                .fallback(R.drawable.my_image_head);

        // glide 异步加载bitmap，需要主动实例化一个Target（用于加载bitmap）对象，
        // 并在该对象的setResource方法内对bitmap进行圆角、圆形处理，方可加载圆角图片
        Glide.with(mActivity).asBitmap()
                .load(R.drawable.my_image_head)
                .apply(options)
                .into(new BitmapImageViewTarget(ivHead) {
                    @Override
                    protected void setResource(final Bitmap resource) {
                        if (!isAdded()) {
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivHead.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    private void logout() {
        Session session = PreferencesUtils.readSession(mActivity);
        // The server's answer does not change the outcome. Success and failure both clear
        // auto_login, open the login screen and finish the host activity, so the user always ends
        // up signed out locally. An answer that comes after the fragment has left its activity is
        // dropped: the host's onDestroy has cleared auto_login already.
        com.hikvision.at.user.Users.connections().toLogout().sessionId(session.getId()).asAccessor().access(new Accessor.Callback<SessionDeletion.Result>() {
            @Override
            public void onResult(SessionDeletion.Result result) {
                if (!isAdded()) {
                    return;
                }
                PreferencesUtils.putBoolean(mActivity, "auto_login", false);
                startActivity(new Intent(mActivity, LoginActivity.class));
                mActivity.finish();
            }

            @Override
            public void onException(Exception e) {
                if (!isAdded()) {
                    return;
                }
                PreferencesUtils.putBoolean(mActivity, "auto_login", false);
                startActivity(new Intent(mActivity, LoginActivity.class));
                mActivity.finish();
            }
        });
    }
}
