/*
 * Tests FeedbackActivity against a local NewsServer that is started fresh for each test and
 * stopped after it. Each test types text into the feedback field, clicks the right navigation
 * control, then waits for a result dialog or a toast. On success the server records the text, and
 * confirming the dialog closes the screen. A refusal keeps the screen open, and an empty field
 * sends nothing.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private NewsServer server;
    private FeedbackActivity activity;

    /**
     * Each test gets a new server and a fully set-up activity, so the server's recorded feedback
     * list starts empty every time.
     */
    @Before
    public void start() throws Exception {
        server = NewsServer.start();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /**
     * Stops the server so its port and threads don't carry over into the next test.
     */
    @After
    public void stop() {
        server.stop();
    }

    /** Types the text, taps send and waits for the result dialog. */
    private AlertDialog send(String text) throws Exception {
        ((EditText) activity.findViewById(R.id.et_feedback)).setText(text);
        activity.mNavRightControl.performClick();
        // Polls up to 200 times with 50 ms sleeps, about 10 s in all, because the result dialog
        // appears only after the main looper runs work posted by the send.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails here with a clear assert, instead of with a null dereference later, if no dialog
        // appeared within the wait.
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void sendsTheTextAndLeavesOnSuccess() throws Exception {
        AlertDialog dialog = send("很好用");
        // Exactly one entry equal to the typed text shows the text was sent once and arrived
        // unchanged.
        assertEquals("[很好用]", server.getFeedbacks().toString());
        assertEquals(activity.getString(R.string.send_feedback_success), shadowOf(dialog).getMessage().toString());
        // Confirming the success dialog is what should finish the activity; idling the looper runs
        // the click's posted work before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staysWhenTheServerRefuses() throws Exception {
        // the stand-in answers updateState 0 to a blank text, which the screen still sends
        AlertDialog dialog = send("  ");
        // The refusal shows the fail message, and confirming that dialog must leave the activity
        // running.
        assertEquals(activity.getString(R.string.send_feedback_fail), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusesAnEmptyText() throws Exception {
        // Clicks send with the field untouched; the fixed 500 ms sleep gives any background send
        // time to land before the server's list is checked.
        activity.mNavRightControl.performClick();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.please_input_feedback), ShadowToast.getTextOfLatestToast());
        // This check comes after the wait, so a send that went out late would still be seen here.
        assertTrue(server.getFeedbacks().isEmpty());
    }
}
