/*
 * Drives FeedbackActivity against the comic server. submit fills the content, picks a contact type
 * by spinner index, fills the contact, taps submit and waits. The tests then inspect the feedback
 * records the server keeps, the latest toast, and whether the activity finished. Cases cover a
 * sent email contact, a QQ number folded into the content with empty content marked, an empty
 * contact refused before sending, a refusal from the server, and a request to a closed port.
 */
package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.ui.activty.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends ComicTestBase {

    private FeedbackActivity mActivity;

    /**
     * A fresh activity per call keeps mActivity pointing at the one the assertions inspect.
     */
    private View submit(String content, int contactType, String contact) throws Exception {
        mActivity = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) mActivity.findViewById(R.id.feedback_content)).setText(content);
        ((AppCompatSpinner) mActivity.findViewById(R.id.feedback_contact_type)).setSelection(contactType);
        // Lets the spinner's selection be handled before the contact is typed, since the chosen
        // type can decide whether that field is shown.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) mActivity.findViewById(R.id.feedback_contact)).setText(contact);
        final View submit = mActivity.findViewById(R.id.feedback_submit);
        submit.performClick();
        // Ends once submit is enabled again or the activity is finishing. A submission refused
        // before sending leaves submit enabled, so the wait ends at once.
        await(new Condition() {
            public boolean met() {
                return submit.isEnabled() || mActivity.isFinishing();
            }
        });
        return submit;
    }

    @Test
    public void sendsFeedbackWithEmailAndCloses() throws Exception {
        submit("很好看", 3, "reader@example.com");
        // The record holds the email as its own field, with the content after a fixed prefix.
        assertTrue(sServer.getFeedbacks().contains("|reader@example.com|功能建议,很好看,"));
        assertEquals("反馈已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void qqIsFoldedIntoTheContentAndEmptyContentIsMarked() throws Exception {
        submit("", 2, "12345");
        assertTrue(sServer.getFeedbacks().contains("||功能建议,未填写内容,QQ:12345"));
    }

    @Test
    public void shownButEmptyContactIsRefused() throws Exception {
        // Counting records before and after shows that nothing was sent.
        int before = sServer.getFeedbacks().size();
        submit("很好看", 1, "");
        assertEquals("联系方式还没填呢", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sServer.getFeedbacks().size());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void refusalShowsTheServersMessageAndReenablesSubmit() throws Exception {
        // The server, not the activity, rejects this contact, and the toast shows the server's
        // message.
        View submit = submit("很好看", 1, "not-a-number");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void failedRequestShowsAnError() throws Exception {
        // Pointed at a closed port after setup, so the request cannot connect.
        pointAtClosedPort();
        View submit = submit("很好看", 0, "");
        assertEquals("发生错误，未提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
    }
}
