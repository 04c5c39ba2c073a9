/*
 * Runs each secondary screen's setup in a fixed order: layout, view binding, title, init, then
 * loadData.
 */
package com.mivatro.recordvideo.pages;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.shikuang.vlog.R;

/**
 * Base of the secondary screens: each layout includes the title bar, which shows title().
 */
public abstract class BaseActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    private Unbinder unbinder;

    public abstract int layoutId();

    public abstract String title();

    public abstract void init();

    public abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, since binding looks up tv_title in it.
        // tvTitle is non-null only after binding, which is why title() is applied after.
        setContentView(layoutId());
        unbinder = ButterKnife.bind(this);
        tvTitle.setText(title());
        init();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
