/*
 * Shows a dialog of share buttons docked to the bottom of the screen and sends text or an image
 * file to one of five social platforms through the Umeng ShareAction API. onCreate reads the image
 * path and text from the fragment arguments. When no text is given, it copies the path into the
 * text field. Most share methods then compare the text with the path, ignoring case, to choose
 * between a text-only share and an image share. The hosting activity receives the share result
 * when it implements UMShareListener. onClick runs the chosen share method and then dismisses the
 * dialog.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.PackageUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ThirdPartyShareFragment extends AbsDialogFragment implements View.OnClickListener
{
	public static final String TAG = "ThirdPartyShareFragment";

	/**
	 * Captured in onCreate. Used as the context for every ShareAction and as the source of failure
	 * toasts.
	 */
	private Activity	 	   mActivity;
	/**
	 * Stays null unless the host activity implements UMShareListener, in which case each
	 * ShareAction is given a null callback.
	 */
	private UMShareListener    mUMListener;

	public static final String PARAM_SHARE_IMAGE_PATH = "param_share_image_path";
	public static final String PARAM_SHARE_TEXT		  = "param_share_text";
	private String			   mImagePath 	= null;
	/**
	 * When this equals mImagePath, ignoring case, the share methods treat the request as an image
	 * share rather than a text share.
	 */
	private String 		  	   mText		= null;

	public ThirdPartyShareFragment()
	{
		super();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		// The host is only used as the result listener if it implements the interface. Otherwise
		// results are not reported back.
		if ( mActivity instanceof  UMShareListener)
		{
			mUMListener = (UMShareListener)mActivity;
		}

		Bundle bundle = getArguments();
		if ( null != bundle )
		{
			mImagePath = bundle.getString( PARAM_SHARE_IMAGE_PATH );
			mText 	   = bundle.getString( PARAM_SHARE_TEXT);
			// A caller that passes only a path, for example "/sdcard/a.jpg", ends up with mText
			// set to that same path. The equality test in the share methods then picks the image
			// branch.
			if ( TextUtils.isEmpty( mText ) )
			{
				mText  = mImagePath;
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@Nullable View root, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = root;
		// Reuses a root view supplied through this overload and only inflates the share layout
		// when none is given.
		if ( null == root)
		{
			view = inflater.inflate(R.layout.fragment_third_party_platform_share, container, false);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// All six buttons route to onClick, which switches on the view id.
		view.findViewById(R.id.btn_wechat_friend).setOnClickListener(this);
		view.findViewById(R.id.btn_wechat_circle).setOnClickListener(this);
		view.findViewById(R.id.btn_qq_friend).setOnClickListener(this);
		view.findViewById(R.id.btn_qq_zone).setOnClickListener(this);
		view.findViewById(R.id.btn_sina).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated(savedInstanceState);

		// Clears the default window background and docks the dialog to the bottom at full width
		// with wrap-content height. The rest of the screen is dimmed at 0.8.
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(null);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.8f;
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	private void shareImageToWeChatFriend()
	{
		// The early return sits inside the BaseActivity check. If the host is some other activity,
		// the share continues even when WeChat is missing.
		if ( !PackageUtils.isWechatAvilible( mActivity) )
		{
			if ( mActivity instanceof BaseActivity)
			{
				BaseActivity activity = (BaseActivity)mActivity;
				activity.showToastFailure( mActivity, getString( R.string.wechat_not_installed ) );
				return;
			}
		}

		// Text that differs from the path means the caller supplied real text, so only the text is
		// sent. Otherwise the file at mImagePath is attached, and the path is sent as the text.
		if ( !mText.equalsIgnoreCase(mImagePath ) )
		{
			new ShareAction(mActivity)
					.withText( mText )
					.setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(mUMListener)
					.share();
		}
		else
		{
			UMImage image = new UMImage(mActivity, new File(mImagePath));
			// The thumbnail is a second UMImage built from the same file.
			image.setThumb(new UMImage(mActivity, new File(mImagePath)));
			new ShareAction(mActivity)
					.withText( mText )
					.withMedia(image)
					.setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(mUMListener)
					.share();
		}
	}

	private void shareImageToWeChatCircle()
	{
		if ( !PackageUtils.isWechatAvilible( mActivity) )
		{
			if (mActivity instanceof BaseActivity)
			{
				BaseActivity activity = (BaseActivity) mActivity;
				activity.showToastFailure( mActivity, getString( R.string.wechat_not_installed ) );
				return;
			}
		}

		// Uses the same text-versus-image choice as the WeChat friend share, but targets the
		// WeChat moments platform.
		if ( !mText.equalsIgnoreCase(mImagePath) )
		{
			new ShareAction(mActivity)
					.withText( mText )
					.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(mUMListener)
					.share();
		}
		else
		{
			UMImage image = new UMImage(mActivity, new File(mImagePath));
			image.setThumb(new UMImage(mActivity, new File(mImagePath)));
			new ShareAction(mActivity)
					.withText( mText )
					.withMedia(image)
					.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(mUMListener)
					.share();
		}
	}

	private void shareImageToQQ()
	{
		if ( !PackageUtils.isQQAvailable( mActivity ) )
		{
			if (mActivity instanceof BaseActivity)
			{
				BaseActivity activity = (BaseActivity) mActivity;
				activity.showToastFailure(mActivity, getString(R.string.qq_not_installed));
				return;
			}
		}
		// QQ has no text-only branch. The image file and the text are always sent together.
		UMImage image = new UMImage( mActivity , new File( mImagePath ) );
		image.setThumb(new UMImage( mActivity, new File( mImagePath )));
		new ShareAction( mActivity )
				.withText( mText )
				.withMedia(image)
				.setPlatform(SHARE_MEDIA.QQ)
				.setCallback(mUMListener)
				.share();
	}

	private void shareImageToQZone()
	{
		if ( !PackageUtils.isQQAvailable( mActivity ) )
		{
			if (mActivity instanceof BaseActivity)
			{
				BaseActivity activity = (BaseActivity) mActivity;
				activity.showToastFailure(mActivity, getString(R.string.qq_not_installed));
				return;
			}
		}
		// Uses the same text-versus-image choice as the WeChat shares.
		if ( !mText.equalsIgnoreCase(mImagePath) )
		{
			new ShareAction(mActivity)
					.withText( mText )
					.setPlatform(SHARE_MEDIA.QZONE)
					.setCallback(mUMListener)
					.share();
		}
		else
		{
			UMImage image = new UMImage(mActivity , new File(mImagePath));
			image.setThumb(new UMImage(mActivity, new File(mImagePath)));
			new ShareAction( mActivity )
					.withText( mText )
					.withMedia( image )
					.setPlatform(SHARE_MEDIA.QZONE)
					.setCallback(mUMListener)
					.share();
		}
	}

	private void shareImageToSina()
	{
		if ( !PackageUtils.isWeiboAvailable( mActivity ) )
		{
			if (mActivity instanceof BaseActivity)
			{
				BaseActivity activity = (BaseActivity) mActivity;
				activity.showToastFailure(mActivity, getString(R.string.weibo_not_installed));
				return;
			}
		}
		// The image is built before the branch because Sina attaches it in both cases. The text is
		// added only when it differs from the path, so the path is never posted as text.
		UMImage image = new UMImage( mActivity , new File( mImagePath ) );
		image.setThumb(new UMImage( mActivity, new File( mImagePath )));

		if ( !mText.equalsIgnoreCase(mImagePath ) )
		{
			new ShareAction(mActivity)
					.withText(mText)
					.withMedia(image)
					.setPlatform(SHARE_MEDIA.SINA)
					.setCallback(mUMListener)
					.share();
		}
		else
		{
			new ShareAction(mActivity)
					.withMedia(image)
					.setPlatform(SHARE_MEDIA.SINA)
					.setCallback(mUMListener)
					.share();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Every share button starts its share and then dismisses the dialog at once, without
		// waiting for a result; results go to mUMListener. The dialog is also dismissed after a
		// not-installed toast.
		switch (v.getId())
		{
			case R.id.btn_wechat_friend:
				shareImageToWeChatFriend();
				dismiss();
				break;
			case R.id.btn_wechat_circle:
				shareImageToWeChatCircle();
				dismiss();
				break;
			case R.id.btn_qq_friend:
				shareImageToQQ();
				dismiss();
				break;
			case R.id.btn_qq_zone:
				shareImageToQZone();
				dismiss();
				break;
			case R.id.btn_sina:
				shareImageToSina();
				dismiss();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}
}
