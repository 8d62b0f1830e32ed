/*
 * Walks the feedback flow against a local stub server held as a JUnit rule. The flow opens from
 * the root settings' feedback row, is agreed to, and ends at the email step. Submitted data
 * reaches the server outside the test's own thread, so the tests poll the server's received bodies
 * with short sleeps. Each click idles the main looper so posted UI changes are visible before the
 * assertions run.
 */
package com.velrovio.hexa.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.stubserver.LocalServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The feedback flow, opened from the root settings. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void invalidEmailIsRefused() throws Exception {
        FeedbackActivity feedback = openEmailStep();
        ((EditText) feedback.findViewById(R.id.email_edit_text)).setText("not an address");
        // An invalid address must show the alert and keep the activity open. No close button may
        // appear.
        click(feedback, R.id.feedback_email_submit_button);

        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedback_invalid_email_alert).getVisibility());
        assertFalse(feedback.isFinishing());
        assertNull(feedback.findViewById(R.id.feedback_close_button));
        // The 300 ms pause gives a request that should not exist time to arrive before checking
        // that none did.
        Thread.sleep(300);
        assertTrue(server.received("/feedback").isEmpty());
    }

    @Test
    public void validEmailReachesTheServerAndThanks() throws Exception {
        FeedbackActivity feedback = openEmailStep();
        ((EditText) feedback.findViewById(R.id.email_edit_text)).setText(" ann@example.org ");
        click(feedback, R.id.feedback_email_submit_button);

        // Polls up to 100 times at 50 ms, about five seconds in all, and stops as soon as a body
        // arrives.
        for (int i = 0; i < 100 && server.received("/feedback").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("ann@example.org",
                new JSONObject(server.received("/feedback").get(0)).getString("email"));
        // The close button exists only after a successful send, and it finishes the activity.
        click(feedback, R.id.feedback_close_button);
        assertTrue(feedback.isFinishing());
    }

    /** Root settings, the feedback row, then "yes" on the offer. */
    private static FeedbackActivity openEmailStep() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListView list = settings.findViewById(android.R.id.list);
        // The row is found by its key, not by a fixed index, so reordering the root settings does
        // not break this.
        int row = 0;
        while (!"pref_feedback".equals(((Preference) list.getItemAtPosition(row)).getKey())) {
            row++;
        }
        list.performItemClick(null, row, row);
        Intent started = shadowOf(settings).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        click(feedback, R.id.feedback_agree_button);
        return feedback;
    }

    /**
     * The looper is idled after each click so the handler's posted work completes.
     */
    private static void click(FeedbackActivity feedback, int id) {
        feedback.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
