/*
 * Drives the feedback screen under Robolectric by setting text in its input, then checks the
 * Submit button's enabled state, the count label, the mail intent that Submit starts and the
 * 600-character cap. Each test builds its own activity controller. The @After hook tears down any
 * controller a test still holds.
 */
package com.bratelio.sticker.moudle.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback screen: too-short feedback cannot be sent; a valid one goes out as a mail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEditTest {
    /**
     * Kept in a field so close() can end the activity's lifecycle when an assertion fails partway;
     * a test that ends the lifecycle itself sets this to null.
     */
    private ActivityController<FeedbackEditActivity> controller;

    @After
    public void close() {
        // Pause, stop and destroy run in lifecycle order; the null check skips tests that failed
        // before building the activity or already destroyed it.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void underFiveCharactersIsRefusedAndAValidFeedbackIsMailed() {
        controller = Robolectric.buildActivity(FeedbackEditActivity.class).setup();
        FeedbackEditActivity activity = controller.get();
        // Runs the tasks queued on the main looper, so work the activity posted during setup is
        // done before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = activity.findViewById(R.id.edit_content);
        TextView submit = activity.findViewById(R.id.btn_submit);

        edit.setText("help");
        // "help" is four characters, one short of the five the test name requires.
        assertFalse("four characters leave Submit off", submit.isEnabled());
        // The label reads current length over the 600 cap, so four characters give "4/600".
        assertEquals("4/600", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());

        // Twenty-two characters, above the minimum, so Submit turns on.
        edit.setText("The search misses cats");
        assertTrue(submit.isEnabled());
        submit.performClick();

        // Returns the intent the click started, or null when nothing was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a valid feedback is handed to a mail app", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT; the checks below read that
        // inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("The search misses cats", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Pauses and stops without destroying, so isFinishing can still be read on a live
        // activity.
        controller.pause().stop();
        assertTrue("the screen closes once the mail app covers it", activity.isFinishing());
        controller.destroy();
        // Cleared so close() does not run pause, stop and destroy a second time.
        controller = null;
    }

    @Test
    public void longerFeedbackIsCutAt600Characters() {
        controller = Robolectric.buildActivity(FeedbackEditActivity.class).setup();
        FeedbackEditActivity activity = controller.get();
        EditText edit = activity.findViewById(R.id.edit_content);
        StringBuilder text = new StringBuilder();
        // Builds 620 letters cycling a to z, which is 20 more than the cap.
        for (int i = 0; i < 620; i++) text.append((char) ('a' + i % 26));

        edit.setText(text);

        // The field keeps the first 600 characters and drops the rest, rather than refusing the
        // whole text.
        assertEquals(text.substring(0, 600), edit.getText().toString());
        assertEquals("600/600", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
    }
}
