/*
 * Opens the root settings from the home, taps the preview button inside the premium preview row,
 * and checks both ways out of the preview. Closing returns a result to settings, after which a
 * close_preview_offer event must reach the stub server. Going premium finishes the preview and
 * starts a screen that shows progress, reveals its details after about 3.6 seconds and sends
 * preview_purchase. Events are found by polling the server's /events bodies while idling the main
 * looper.
 */
package com.velrovio.hexa.mockup_preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.stubserver.LocalServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The premium preview row of the root settings, the preview, and its event. */
@RunWith(RobolectricTestRunner.class)
public class UnlockPreviewTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void closingThePreviewReportsHowItWasClosed() throws Exception {
        SettingsActivity settings = openRootSettings();
        UnlockPreviewActivity preview = openPreview(settings);
        // openPreview only peeked, so the for-result request is still queued. It is taken here and
        // matched when the result arrives.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;

        preview.findViewById(R.id.imvClose).performClick();
        assertTrue(preview.isFinishing());
        // The preview's own result intent is delivered to settings, as the system would deliver it
        // when the preview finishes.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        JSONObject event = awaitEvent("close_preview_offer");
        // A close through the button must report tap_back "no", the team value, and a non-empty
        // ip.
        assertEquals("no", event.getString("tap_back"));
        assertEquals("TeamAlpha", event.getString("team"));
        assertTrue(event.getString("ip").length() > 0);
    }

    @Test
    public void goPremiumOpensTheNotFoundScreen() throws Exception {
        UnlockPreviewActivity preview = openPreview(openRootSettings());
        preview.findViewById(R.id.btnGoPremium).performClick();
        // Going premium must start the not-found screen and finish the preview.
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(UnlockPreviewNotFoundActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(preview.isFinishing());

        UnlockPreviewNotFoundActivity notFound =
                Robolectric.buildActivity(UnlockPreviewNotFoundActivity.class, next).setup().get();
        // Progress shows at first. Idling 3600 ms runs the delayed work: progress is then gone,
        // and the details are visible at full alpha, within 0.01.
        assertEquals(android.view.View.VISIBLE, notFound.findViewById(R.id.progressView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3600));
        assertEquals(android.view.View.GONE, notFound.findViewById(R.id.progressView).getVisibility());
        assertEquals(android.view.View.VISIBLE, notFound.findViewById(R.id.layoutDetails).getVisibility());
        assertEquals(1f, notFound.findViewById(R.id.layoutDetails).getAlpha(), 0.01f);
        awaitEvent("preview_purchase");
    }

    private static SettingsActivity openRootSettings() {
        PieLauncherActivity home = Robolectric.setupActivity(PieLauncherActivity.class);
        home.findViewById(R.id.settings_button).performClick();
        return Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps the preview button of the root settings' premium row. */
    private static UnlockPreviewActivity openPreview(SettingsActivity settings) {
        ListView list = settings.findViewById(android.R.id.list);
        // This row's key comes from a string resource rather than a literal.
        String key = settings.getString(R.string.mock_preview_preference_key);
        int row = 0;
        while (!key.equals(((android.preference.Preference) list.getItemAtPosition(row)).getKey())) {
            row++;
        }
        // The preview button lives inside the row's view, so the row view is built through the
        // adapter and that button is clicked.
        list.getAdapter().getView(row, null, list).findViewById(R.id.button_preview).performClick();
        // Peeking leaves the request queued, so a caller can still take it with
        // getNextStartedActivityForResult.
        Intent started = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(UnlockPreviewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(UnlockPreviewActivity.class, started).setup().get();
    }

    /**
     * Each of up to 100 rounds idles the main looper so that main-thread work can send the event,
     * then scans every body received so far, then sleeps 50 ms. That gives about five seconds
     * before failing.
     */
    private JSONObject awaitEvent(String name) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> events = server.received("/events");
            for (String body : events) {
                JSONObject event = new JSONObject(body);
                // Returns the first body whose event field matches and skips other events.
                // getString throws if a body has no event field.
                if (name.equals(event.getString("event"))) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event " + name + " reached the server");
    }
}
