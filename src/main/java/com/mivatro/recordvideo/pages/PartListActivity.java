/*
 * Loads the saved teleprompter text into the edit box. On save it posts the whole untrimmed text
 * as a RecordActivity.Event on the default EventBus and closes.
 */
package com.mivatro.recordvideo.pages;

import android.view.View;
import android.widget.EditText;

import cn.shikuang.vlog.R;

import com.mivatro.recordvideo.RecordActivity;
import com.mivatro.recordvideo.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the teleprompter text. Saving hands it to RecordActivity, which shows and stores it.
 */
public class PartListActivity extends BaseActivity {

    private EditText etContent;

    @Override
    public int layoutId() {
        return R.layout.activity_part_list;
    }

    @Override
    public String title() {
        return getString(R.string.camera_set_teleprompter);
    }

    @Override
    public void init() {
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is posted before finish, so it reaches whatever subscriber is
                // registered at that moment; nothing is stored here.
                EventBus.getDefault().post(new RecordActivity.Event(etContent.getText().toString()));
                finish();
            }
        });
    }

    @Override
    public void loadData() {
        etContent.setText(Utils.getTiciqiContent());
    }
}
