/*
 * Preference whose custom row holds a single preview button; a click hands this preference's key
 * to whatever listener was attached through attachClickListener and then drops that listener, so
 * each attachment yields at most one callback.
 */
package com.velrovio.hexa.preference.custom.mock;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

public class MockPreviewPreference extends Preference implements
        MockPreference.View {

    private Context mContext;
    private MockPreference.ClickListener mClickListener;

    public MockPreviewPreference(Context context) {
        this(context, null);
    }

    public MockPreviewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is built from its own layout rather than the default preference layout, and the
        // view returned by super.onCreateView is not used.
        View view = inflater.inflate(R.layout.mock_preview_preference_layout, null);
        view.findViewById(R.id.button_preview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callUnlockPreviewButtonClicked();
                // Detaching after the callback means further clicks do nothing until a new
                // listener is attached.
                detachClickListener();
            }
        });
        return view;
    }

    @Override
    public void attachClickListener(MockPreference.ClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void detachClickListener() {
        mClickListener = null;
    }

    private void callUnlockPreviewButtonClicked() {
        // With no listener attached, for example after an earlier click, the click is ignored.
        if (mClickListener!= null ) {
            mClickListener.onUnlockPreviewButtonClicked(getKey());
        }
    }
}
