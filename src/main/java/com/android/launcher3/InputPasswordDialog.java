package com.android.launcher3;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrovio.hexa.R;

import in.arjsna.passcodeview.PassCodeView;

/**
 * Asks for a 4-digit password, then for the same again (or, with a prompt of the caller's, once); each change of the digits goes to the
 * listener that the caller hands in, which decides what an entry does.
 */
public class InputPasswordDialog extends DialogFragment {

    private PassCodeView passCodeView;
    private TextView promptView;
    private PassCodeView.TextChangeListener textChangeListener;
    private int prompt = R.string.fingerprint_set_new_password;

    public static InputPasswordDialog newInstance() {
        return new InputPasswordDialog();
    }

    /** A dialog for one entry, under the given prompt. */
    public static InputPasswordDialog newInstance(int prompt) {
        InputPasswordDialog dialog = new InputPasswordDialog();
        dialog.prompt = prompt;
        return dialog;
    }

    public void setTextChangeListener(PassCodeView.TextChangeListener listener) {
        textChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_pasword_fragment_main, container, false);
        passCodeView = view.findViewById(R.id.pass_code_view);
        promptView = view.findViewById(R.id.password_prompt_view);
        passCodeView.setOnTextChangeListener(textChangeListener);
        reset();
        return view;
    }

    public void setPasswordAgain() {
        passCodeView.reset();
        promptView.setText(R.string.fingerprint_re_enter_password);
    }

    public void reset() {
        passCodeView.reset();
        promptView.setText(prompt);
    }
}
