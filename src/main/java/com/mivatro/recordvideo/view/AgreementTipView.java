/*
 * A FrameLayout that shows agreement text from agreement_view_layout, with two bracketed titles
 * turned blue and clickable, plus agree and disagree buttons. Taps are reported to a
 * Handler.Callback as a Message whose what is 0 for the first title, 1 for the second and 2 for
 * agree, while disagree ends the process. setCallback must run before the user can tap, because
 * these paths call the callback without a null check. All three constructors share init, so the
 * view works both from code and from XML.
 */
package com.mivatro.recordvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.shikuang.vlog.R;

public class AgreementTipView extends FrameLayout implements View.OnClickListener{
    private TextView mContent;
    private Button mDisagreeBtn;
    private Button mAgreeBtn;
    private Handler.Callback callback;
    public AgreementTipView(@NonNull Context context) {
        super(context);
        init();
    }

    public AgreementTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AgreementTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * The layout's text must contain both bracketed titles; otherwise indexOf gives -1 and setSpan
     * rejects the range.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.agreement_view_layout,this,true);
        mContent = findViewById(R.id.tv_content);
        mDisagreeBtn = findViewById(R.id.btn_disagree);
        mAgreeBtn = findViewById(R.id.btn_agree);
        mDisagreeBtn.setOnClickListener(this);
        mAgreeBtn.setOnClickListener(this);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mContent.getText());
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(),"服务协议",Toast.LENGTH_SHORT).show();
                Message message = Message.obtain();
                message.what = 0;
                // Message.obtain takes a pooled instance, and it goes straight to the callback
                // rather than through a Handler queue, so the callback runs on the thread handling
                // the tap.
                callback.handleMessage(message);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(),"《隐私政策》",Toast.LENGTH_SHORT).show();
                Message message = Message.obtain();
                message.what = 1;
                callback.handleMessage(message);
            }
        };
        int indexStart = spannableStringBuilder.toString().indexOf("《服务协议》");
        // Each title is six characters long, both brackets included, hence the +6 for the
        // exclusive end.
        int indexEnd = spannableStringBuilder.toString().indexOf("《服务协议》")+6;
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),indexStart,indexEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan1,indexStart,indexEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int indexStart2 = spannableStringBuilder.toString().indexOf("《隐私政策》");
        int indexEnd2 = spannableStringBuilder.toString().indexOf("《隐私政策》")+6;
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),indexStart2,indexEnd2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan2,indexStart2,indexEnd2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        mContent.setText(spannableStringBuilder);
        // 拦截点击，防止点击穿透到下层视图
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons use this listener, because the root view has its own, so the else
        // branch is always the agree button.
        if (v == mDisagreeBtn){
            // System.exit(0) ends the whole process without notifying the callback.
            System.exit(0);
        }else {
            Message message = Message.obtain();
            message.what = 2;
            callback.handleMessage(message);
        }
    }

    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }
}
