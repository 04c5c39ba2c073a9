/*
 * Takes its title from a string resource and, in loadData, fills the version line with the
 * installed version name from AppUtils; init has nothing to set up.
 */
package com.mivatro.recordvideo.pages;

import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.blankj.utilcode.util.AppUtils;

/**
 * The app's name (in the layout) and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public int layoutId() {
        return R.layout.activity_about;
    }

    @Override
    public String title() {
        return getString(R.string.camera_set_about);
    }

    @Override
    public void init() {
    }

    @Override
    public void loadData() {
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.about_version, AppUtils.getAppVersionName()));
    }
}
