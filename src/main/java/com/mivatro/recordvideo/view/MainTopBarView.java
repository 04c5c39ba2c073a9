/*
 * Inflates a top bar layout into this RelativeLayout and wires three click targets: an eye toggle,
 * a menu button and the title. The eye state starts from Utils.isTiciqiOn() and is shown as red
 * (on) or white (off) text on mTvEye. Each toggle writes the state back through Utils.setTiciqiOn
 * before the listener hears of it. Menu and eye clicks go to the one OnMenuListener given to
 * setListener. Title clicks only send a broadcast, and only when the title shows the no-device
 * text.
 */
package com.mivatro.recordvideo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.mivatro.recordvideo.utils.Utils;

public class MainTopBarView extends RelativeLayout {
    /**
     * Only one listener is held, so a later setListener call replaces it; while it is null, menu
     * and eye clicks still update the view and stored state but tell no one.
     */
    private OnMenuListener listener;
    View mEyeImageView;

    public MainTopBarView(Context context) {
        this(context,null);
    }

    public MainTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MainTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    TextView mTitleView;
    TextView mTvEye;
    boolean mEyeOn=false;
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.main_top_bar_layout,this,true);
        mTitleView = findViewById(R.id.tv_title);
        mTvEye = findViewById(R.id.tv_eye);
        // The initial color follows the stored setting, so the bar matches it as soon as it is
        // created, not only after the first click.
        mEyeOn=Utils.isTiciqiOn();
        if (mEyeOn){
            mTvEye.setTextColor(Color.RED);
        }else{
            mTvEye.setTextColor(Color.WHITE);
        }
        mEyeImageView = findViewById(R.id.iv_eye_tcq);
        mEyeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEyeOn){
                    mEyeOn=false;
                    mTvEye.setTextColor(Color.WHITE);
                }else{
                    mEyeOn=true;
                    mTvEye.setTextColor(Color.RED);
                }
                // The setting is saved before the listener is told, so a listener that reads
                // Utils.isTiciqiOn() already sees the new value.
                Utils.setTiciqiOn(mEyeOn);
                if(listener!=null)
                    listener.onEyeClick(mEyeOn);
            }
        });
        findViewById(R.id.iv_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onMenuClick();
            }
        });
        mTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mTitleView.getText().toString();
                // The title is matched against both the string resource and a fixed literal, so
                // the tap works whichever of the two texts is shown; any other title text makes
                // the tap do nothing.
                if (s.equals(getResources().getString(R.string.title_no_bluetooth_connected))
                        ||
                        s.equals("无设备连接")){
                    // The intent carries only an action string, so any receiver registered for
                    // that action handles the connect request.
                    getContext().sendBroadcast(new Intent("ACTION_CLICK_CONNECT_BLUETOOTH"));
                }
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the menu and title, so the rest of the bar
     * does not shift; the eye toggle stays visible either way.
     */
    public void hidden(boolean hide){
        if (hide){
            findViewById(R.id.iv_menu).setVisibility(INVISIBLE);
            mTitleView.setVisibility(INVISIBLE);

        }else{
            findViewById(R.id.iv_menu).setVisibility(VISIBLE);
            mTitleView.setVisibility(VISIBLE);
        }
    }

    public void setTitle(String title){
        mTitleView.setText(title);
    }
    /**
     * Takes a string resource id, not a number to display.
     */
    public void setTitle(int title){
        mTitleView.setText(title);
    }
    public String getTitle(){
        return mTitleView.getText().toString();
    }

    public interface OnMenuListener{
        void onMenuClick();
        void onEyeClick(boolean on);
    }

    public void setListener(OnMenuListener listener) {
        this.listener = listener;
    }
}
