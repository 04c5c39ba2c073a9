/*
 * Checks the screens reached from the settings dialog and the agreement links: the teleprompter
 * text editor, feedback, about, and the service and privacy pages. setUp builds RecordActivity
 * with camera, audio and storage permissions granted and shared preferences cleared. open and
 * follow then take the intent RecordActivity started and build that screen from it, since
 * Robolectric records a started activity but does not run it. open is package-visible and is also
 * used by SettingActivityTest.
 */
package com.mivatro.recordvideo.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.blankj.utilcode.util.SPUtils;
import com.mivatro.recordvideo.RecordActivity;
import com.mivatro.recordvideo.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens of the settings dialog's rows and of the agreement links, started as RecordActivity
 * starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private RecordActivity record;

    @Before
    public void setUp() {
        // Granted before the screen is built, so it starts as it would with these four already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a fresh install: the agreement not yet accepted.
        SPUtils.getInstance().clear();
        record = Robolectric.buildActivity(RecordActivity.class).setup().get();
    }

    /** Opens the screen of a settings dialog row the way the dialog does. */
    static <T extends Activity> T open(RecordActivity record, Class<T> type, int row) {
        // onSetting shows the settings dialog, which becomes ShadowDialog's latest dialog.
        record.onSetting();
        // Attaches the dialog, so that ButterKnife's debouncing takes clicks again after this one.
        ShadowLooper.idleMainLooper();
        // row is the view id of one dialog row, such as R.id.ll_tcq or R.id.ll_feedback.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // Runs the click's posted work, so the start of the target screen has been recorded.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent off the record screen's queue, so each call to
        // open consumes one start; the screen is built from that intent so it gets whatever the
        // intent carries.
        return Robolectric.buildActivity(type, shadowOf(record).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void teleprompterTextIsEditedAndSentToTheRecordScreen() {
        // Stored before opening, so the editor has to load it from storage.
        Utils.setTiciqiContent("old text");
        PartListActivity activity = open(record, PartListActivity.class, R.id.ll_tcq);
        EditText content = activity.findViewById(R.id.et_content);
        assertEquals("old text", content.getText().toString());

        content.setText("new text");
        // Save must reach back to the record screen, whose text view is compared trimmed, and must
        // also update storage and close the editor.
        activity.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("new text", text(record, R.id.tv_text).trim());
        assertEquals("new text", Utils.getTiciqiContent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackIsHandedToTheSystemAndAnEmptyOneIsRefused() {
        FeedbackActivity activity = open(record, FeedbackActivity.class, R.id.ll_feedback);
        // Sending with the field empty only shows a toast and starts nothing.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.et_feedback)).setText("too dark");
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_send).performClick();
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser intent does,
        // so the plain-text send is read from inside it.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("too dark", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutUsActivity activity = open(record, AboutUsActivity.class, R.id.ll_about_us);
        assertEquals("关于我们", text(activity, R.id.tv_title));
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.tv_app_name));
        assertEquals("版本 1.0", text(activity, R.id.tv_version));
    }

    @Test
    public void agreementLinksOpenServiceAndPrivacyPages() {
        // The two links of the agreement overlay, service first.
        TextView tip = record.findViewById(R.id.tv_content);
        // Every ClickableSpan over the full text; indexing 0 and 1 relies on getSpans returning
        // them in that order.
        ClickableSpan[] links = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class);
        // Both links start the same AgreementActivity; only the title and content tell the pages
        // apart.
        Activity service = follow(links[0], tip);
        assertEquals("服务协议", text(service, R.id.tv_title));
        assertEquals(service.getString(R.string.agreement_service_text), text(service, R.id.tv_content));

        Activity privacy = follow(links[1], tip);
        assertEquals("隐私政策", text(privacy, R.id.tv_title));
        assertEquals(privacy.getString(R.string.agreement_privacy_text), text(privacy, R.id.tv_content));
    }

    private Activity follow(ClickableSpan link, TextView tip) {
        // Calls the span as a tap on the text would, with the text view as the widget.
        link.onClick(tip);
        Intent page = shadowOf(record).getNextStartedActivity();
        // Each link must target AgreementActivity by class name before that screen is built.
        assertEquals(AgreementActivity.class.getName(), page.getComponent().getClassName());
        // Built from the started intent, so whatever the intent carries picks the page shown.
        return Robolectric.buildActivity(AgreementActivity.class, page).setup().get();
    }
}
