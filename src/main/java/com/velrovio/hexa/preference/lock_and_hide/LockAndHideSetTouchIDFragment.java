/*
 * Shows the fingerprint setup screen: it inflates a fixed layout and sets the activity title, with
 * no further logic or state.
 */
package com.velrovio.hexa.preference.lock_and_hide;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

public class LockAndHideSetTouchIDFragment extends Fragment {
    View mView;

    public LockAndHideSetTouchIDFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_lock_and_hide_set_touch_id, null);
        getActivity().setTitle(R.string.fingerprint_set_touch_id);

        return mView;
    }
}
