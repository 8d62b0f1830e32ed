package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the passcode view library (in.arjsna:passcodeview), which no registry serves. It
 * shows one dot for each digit typed, above a keypad of ten digits, delete and done. Every change
 * of the digits goes to the text change listener; done hands the digits to the done listener.
 */
public class PassCodeView extends LinearLayout {

    private static final int DIGIT_LENGTH = 4;
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "⌫", "0", "OK"};

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    public interface DonePressed {
        void onPressed(String text);
    }

    private final TextView dotsView;
    private final StringBuilder text = new StringBuilder();
    private boolean error;
    private TextChangeListener textChangeListener;
    private DonePressed doneListener;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dotsView = new TextView(context);
        dotsView.setGravity(Gravity.CENTER);
        dotsView.setTextSize(28);
        addView(dotsView);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            key.setOnClickListener(this::onKey);
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showDots();
    }

    private void onKey(View key) {
        String label = ((Button) key).getText().toString();
        error = false;
        if (label.equals("OK")) {
            if (doneListener != null) {
                doneListener.onPressed(text.toString());
            }
            return;
        }
        if (label.equals("⌫")) {
            if (text.length() > 0) {
                text.deleteCharAt(text.length() - 1);
            }
        } else if (text.length() < DIGIT_LENGTH) {
            text.append(label);
        }
        showDots();
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(text.toString());
        }
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < DIGIT_LENGTH; i++) {
            dots.append(i < text.length() ? '●' : '○');
        }
        dotsView.setText(dots);
        dotsView.setTextColor(error ? Color.RED : Color.GRAY);
    }

    public void setTypeFace(Typeface typeface) {
        dotsView.setTypeface(typeface);
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnDoneListener(DonePressed listener) {
        doneListener = listener;
    }

    /** Shows the dots in red; with clear, the digits typed so far are dropped too. */
    public void setError(boolean clear) {
        error = true;
        if (clear) {
            text.setLength(0);
        }
        showDots();
    }

    public void reset() {
        text.setLength(0);
        error = false;
        showDots();
    }
}
