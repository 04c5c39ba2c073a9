/*
 * Reads the trimmed text on each tap of the send button. If anything is left, it opens a chooser
 * of apps that accept plain text, titled with this screen's title. Otherwise a short toast asks
 * for input and nothing is sent.
 */
package com.mivatro.recordvideo.pages;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.shikuang.vlog.R;

/**
 * Hands the feedback text to an app of the user's choice (mail, chat); an empty text is refused.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText etFeedback;

    @Override
    public int layoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public String title() {
        return getString(R.string.camera_set_feedback);
    }

    @Override
    public void init() {
        etFeedback = findViewById(R.id.et_feedback);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    @Override
    public void loadData() {
    }

    private void send() {
        // Trimming first means text made only of spaces or line breaks counts as empty.
        String text = etFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the chooser even when only one app could take the text.
        startActivity(Intent.createChooser(intent, title()));
    }
}
