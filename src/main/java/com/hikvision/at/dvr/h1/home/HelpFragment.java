/*
 * Help tab. Each row opens a different destination: the guides list inside a generic
 * FragmentActivity, the FAQ, privacy policy and user agreement PDFs through PdfActivity, the
 * dialer for the displayed phone number, and a WebViewActivity in app-upgrade mode. All rows share
 * one listener that switches on the clicked id. Screen titles come from each row's visible label
 * text.
 */
package com.hikvision.at.dvr.h1.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.app.AbsFragment;
import com.hikvision.app.FragmentBuilder;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.general.FragmentActivity;
import com.hikvision.at.dvr.h1.general.PdfActivity;
import com.hikvision.automobile.activity.WebViewActivity;
import com.hikvision.res.Text;
import com.hikvision.widget.Views;

import java.util.Objects;

public final class HelpFragment extends AbsFragment {

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Guides open as a GuidesFragment hosted by FragmentActivity, with the row label
                // as the title, rather than as a PDF.
                case R.id.layout_guides:
                    String guides = ((TextView) Objects.requireNonNull(getView())
                            .findViewById(R.id.tv_guides)).getText().toString();
                    FragmentBuilder<GuidesFragment> builder = GuidesFragment.builder();
                    FragmentActivity.startFrom(requireActivity(), guides, builder);
                    break;
                case R.id.layout_faq:
                    String faq = ((TextView) Objects.requireNonNull(getView())
                            .findViewById(R.id.tv_faq)).getText().toString();
                    PdfActivity.builder()
                            .title(Text.of(faq))
                            .assetName("FAQ.pdf")
                            .asStarter()
                            .startFrom(HelpFragment.this.fragment);
                    break;
                case R.id.layout_privacy_policy:
                    String privacyPolicy = ((TextView) Objects.requireNonNull(getView())
                            .findViewById(R.id.tv_privacy_policy)).getText().toString();
                    PdfActivity.builder()
                            .title(Text.of(privacyPolicy))
                            .assetName("privacy_policy.pdf")
                            .asStarter()
                            .startFrom(HelpFragment.this.fragment);
                    break;
                case R.id.layout_user_agreement:
                    String userAgreement = ((TextView) Objects.requireNonNull(getView())
                            .findViewById(R.id.tv_user_agreement)).getText().toString();
                    PdfActivity.builder()
                            .title(Text.of(userAgreement))
                            .assetName("user_agreement.pdf")
                            .asStarter()
                            .startFrom(HelpFragment.this.fragment);
                    break;
                // The number is taken from the tapped TextView itself, so the dialler always gets
                // exactly the number shown on screen.
                case R.id.tv_phone_number_1:
                    String phoneNumber = ((TextView) v).getText().toString();
                    startDialActivity(phoneNumber);
                    break;
                // Returns when detached from an activity. Otherwise it passes the app-upgrade mode
                // constant and a page address under the extras param_type and param_url.
                case R.id.layout_app_upgrade:
                    if (getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("param_type", WebViewActivity.PARAM_TYPE_APP_UPGRADE);
                    intent.putExtra("param_url", "https://upgrade.example/XingCheJiLuYi.htm");
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int id : clickableIds()) {
            Views.findViewFrom(view, id)
                    .setOnClickListener(mOnClickListener);
        }
    }

    /**
     * The displayed text is prefixed with "tel:", so "12345" becomes tel:12345. ACTION_DIAL only
     * opens the dialer with the number filled in; the user still has to place the call.
     */
    private void startDialActivity(String phoneNumber) {
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }


    /**
     * Each id must exist in home_fragment_help and have a matching case in the listener's switch.
     */
    private static int[] clickableIds() {
        return new int[] {
                R.id.layout_guides,
                R.id.layout_faq,
                R.id.layout_privacy_policy,
                R.id.layout_user_agreement,
                R.id.layout_app_upgrade,
                R.id.tv_phone_number_1
        };
    }

}
