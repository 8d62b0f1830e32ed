/*
 * Drives a keypad the way a user would, pressing one button per digit and then, if asked, the "OK"
 * button. The main looper is drained afterwards so posted work settles. Buttons are found by a
 * depth-first search of the view tree, matching on their visible text.
 */
package com.velrovio.hexa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/** Types on a PassCodeView's keypad as a user does: each digit's key, then "OK" when asked. */
public final class PassCodeKeys {

    /**
     * The result of each press is ignored, so a digit with no matching button is skipped without
     * failing.
     */
    public static void type(View passCodeView, String digits, boolean done) {
        for (char digit : digits.toCharArray()) {
            press(passCodeView, String.valueOf(digit));
        }
        if (done) {
            press(passCodeView, "OK");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A button whose performClick returns false does not end the search. The search goes on to
     * later siblings, so a second button with the same text may be clicked.
     */
    private static boolean press(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
