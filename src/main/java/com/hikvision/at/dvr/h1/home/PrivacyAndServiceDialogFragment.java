/*
 * Builds a dialog showing the privacy and service text, with two link ranges in it. Each link
 * opens a bundled PDF in PdfActivity. Each range runs from the start of one marker string to the
 * start of the next, and is linked only when both markers are found. The agree and deny buttons
 * get the listener passed to setOnClickListener, but only if it was set before the view is
 * created. onStart then widens the window to the screen width minus a 24dp margin on each side.
 */
package com.hikvision.at.dvr.h1.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.general.PdfActivity;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.res.Text;

public class PrivacyAndServiceDialogFragment extends BaseDialogFragment {

    private View.OnClickListener mOnClickListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_dialog_privacy_and_service, container, false);

        // initView runs before the text and spans are set up on the content view.
        initView();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.dialog_content_private_policy));

        //隐私政策
        String sourceString = getString(R.string.dialog_content_private_policy);
        // A link covers the text from the start of dialog_content_private_1 up to, but not
        // including, the start of dialog_content_private_2. For example, indices 10 and 16 make
        // characters 10 to 15 clickable. If either marker is missing, the range is not linked.
        int mIndexPrivate = sourceString.indexOf(getString(R.string.dialog_content_private_1));
        int mIndexPrivate2 = sourceString.indexOf(getString(R.string.dialog_content_private_2));

        //服务协议
        int mIndexPolicy = sourceString.indexOf(getString(R.string.dialog_content_policy_1));
        int mIndexPolicy2 = sourceString.indexOf(getString(R.string.dialog_content_policy_2));

        // updateDrawState removes the underline and uses the link color. The ForegroundColorSpan
        // added after it then sets the color actually shown.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String title = getString(R.string.dialog_content_private_1);//获取加粗的字符，也可以不获取，直接写成想要的字符串
                PdfActivity.builder()
                        .title(Text.of(title))
                        .assetName("privacy_policy.pdf")
                        .asStarter()
                        .startFrom(PrivacyAndServiceDialogFragment.this);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);    //设置超链接颜色
                ds.setUnderlineText(false);   //设置下划线true:有，false:没有
            }
        };
        // Both indices must be found, because setSpan rejects negative offsets. The end must also
        // come after the start, or setSpan throws.
        if (mIndexPrivate != -1 && mIndexPrivate2 != -1) {
            //设置下划线以及闭包
            builder.setSpan(privacySpan, mIndexPrivate, mIndexPrivate2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置了闭包后，藜色将失效，所以再闭包后面再进行设置颜色
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity,R.color.color_2ab0e5)), mIndexPrivate, mIndexPrivate2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String title = getString(R.string.dialog_content_policy_1);//获取加粗的字符，也可以不获取，直接写成想要的字符串
                PdfActivity.builder()
                        .title(Text.of(title))
                        .assetName("user_agreement.pdf")
                        .asStarter()
                        .startFrom(PrivacyAndServiceDialogFragment.this);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);//设置前景色，也就是字体颜色， ds.linkColor是默认的颜色，
                ds.setUnderlineText(false);//设置是否需要下划线， 这个api可以不设置
            }
        };
        if (mIndexPolicy != -1 && mIndexPolicy2 != -1) {
            //设置下划线以及闭包
            builder.setSpan(policySpan, mIndexPolicy, mIndexPolicy2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置了闭包后，藜色将失效，所以再闭包后面再进行设置颜色
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity,R.color.color_2ab0e5)), mIndexPolicy, mIndexPolicy2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView textView = contentView.findViewById(R.id.tv_content);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
        int height = ScreenUtil.getScreenHeight(mActivity);
        // The height limit is the screen height in pixels minus a fixed 1000 pixels. On small
        // screens this can become very small or negative.
        textView.setMaxHeight(height - 1000);

        // The buttons are wired only here, so a listener given after the view is created has no
        // effect on them.
        if(null != mOnClickListener){
            contentView.findViewById(R.id.btn_agree).setOnClickListener(mOnClickListener);
            contentView.findViewById(R.id.btn_deny).setOnClickListener(mOnClickListener);
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The width is the screen width minus 24dp on each side, and the height wraps the
                // content.
                window.setLayout(ScreenUtil.getScreenWidth(mActivity) - 2 * TranslateUtil.dip2px(mActivity, 24), LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void setOnClickListener(View.OnClickListener listener){
        mOnClickListener=listener;
    }
 }
