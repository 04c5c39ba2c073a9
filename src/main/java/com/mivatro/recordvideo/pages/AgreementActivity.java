/*
 * Shows one of two texts, chosen by the int extra that go() puts in the intent. Both the title and
 * the body read it through isPrivacy.
 */
package com.mivatro.recordvideo.pages;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.shikuang.vlog.R;

/**
 * Page 0 is the service agreement, page 1 the privacy policy.
 */
public class AgreementActivity extends BaseActivity {

    private static final String EXTRA_TYPE = "type";

    public static void go(int type, Activity activity) {
        Intent intent = new Intent(activity, AgreementActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * Only 1 picks the privacy policy. A missing extra reads as 0, and any other value also gives
     * the service agreement.
     */
    private boolean isPrivacy() {
        return getIntent().getIntExtra(EXTRA_TYPE, 0) == 1;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public String title() {
        return getString(isPrivacy() ? R.string.agreement_privacy_title : R.string.agreement_service_title);
    }

    @Override
    public void init() {
    }

    @Override
    public void loadData() {
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(isPrivacy() ? R.string.agreement_privacy_text : R.string.agreement_service_text);
    }
}
