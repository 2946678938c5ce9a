/*
 * Hosts a WebView that shows one of four kinds of page, chosen by the PARAM_TYPE extra: a bundled
 * FAQ, a bundled user agreement, a SIM recharge portal, or an app upgrade page given by PARAM_URL.
 * onCreate applies shared WebView settings first, then hands off to the matching loader, which
 * sets the title and loads the page. The recharge and upgrade paths install their own
 * WebViewClient to control navigation, and the upgrade path also passes downloads to another app.
 */
package com.hikvision.automobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; callers must use these names.
     */
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_ICCID = "param_iccid";
    public static final String PARAM_TYPE = "param_type";

    /**
     * Accepted values for the PARAM_TYPE extra.
     */
    public static final int PARAM_TYPE_FAQ = 0;
    public static final int PARAM_TYPE_USER_AGREEMENT = 1;
    public static final int PARAM_TYPE_SIM_RECHARGE = 2;
    public static final int PARAM_TYPE_APP_UPGRADE = 3;

    private WebView web;

    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        web = (WebView) findViewById(R.id.web);
        // Applied before any branch so every page type gets JavaScript, zoom and a wide,
        // overview-fitted layout.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web.getSettings().setLoadWithOverviewMode(true);

        // A missing extra defaults to FAQ; a value outside 0–3 matches no branch and leaves the
        // activity with no title and no page.
        mType = getIntent().getIntExtra(PARAM_TYPE, PARAM_TYPE_FAQ);
        if (mType == PARAM_TYPE_FAQ) {
            loadFAQ();
        } else if (PARAM_TYPE_USER_AGREEMENT == mType) {
            loadUserAgreement();
        } else if (PARAM_TYPE_SIM_RECHARGE == mType) {
            loadSimRecharge(getIntent().getStringExtra(PARAM_ICCID));
        } else if (PARAM_TYPE_APP_UPGRADE == mType) {
            initTitleBar("版本更新");
            String url = getIntent().getStringExtra(PARAM_URL);
            // Without a URL only the title is shown and the view stays blank.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            web.loadUrl(url);

            //防止加载网页时调起系统浏览器
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            web.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    //使用系统浏览器进行下载
                    Uri mUri = Uri.parse(url);
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(mIntent);
                }
            });
        }
    }

    private void loadFAQ() {
        initTitleBar(getResources().getString(R.string.faq));
        // The page is chosen by the country of the configured locale. "CN" gives help.html, HK, TW
        // or MO in any case give help_hk.html, and anything else gives help_en.html. For example a
        // zh_TW locale loads help_hk.html.
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.equals("CN")) {
            web.loadUrl("file:///android_asset/help.html");
        } else if ("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
            web.loadUrl("file:///android_asset/help_hk.html");
        } else {
            web.loadUrl("file:///android_asset/help_en.html");
        }
    }

    private void loadUserAgreement() {
        initTitleBar(getResources().getString(R.string.user_agreement));
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.equals("CN")) {
            web.loadUrl("file:///android_asset/user_agreement.html");
        } else {
            web.loadUrl("file:///android_asset/user_agreement.html");
        }
    }

    private void loadSimRecharge(String iccid) {
        initTitleBar(getString(R.string.sim_recharge));

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 微信支付链接交给外部应用处理，其余链接留在当前 WebView 中加载
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 未安装可处理该链接的应用
                    }
                    return true;
                }
                // False lets the WebView load ordinary links itself.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // 证书校验失败时中止加载
                handler.cancel();
            }
        });

        // A missing or empty ICCID loads the portal's base page; otherwise it is passed as the
        // iccid query parameter.
        if (TextUtils.isEmpty(iccid)) {
            web.loadUrl("https://iot-portal.example/iotView");
        } else {
            web.loadUrl("https://iot-portal.example/iotView/index.html?iccid=" + iccid);
        }
    }

}
