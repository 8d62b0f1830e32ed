/*
 * Supplies a screen's view by inflating the fragment_comming_soon layout with no parent, so the
 * layout root gets no parent layout parameters.
 */
package com.velrovio.hexa.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

public class ComingSoonFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comming_soon, null);
    }
}
