/*
 * Inflates the layout that combines the dock settings with their preview; it holds no state or
 * logic of its own.
 */
package com.velrovio.hexa.preference.interface_customization.doc;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

public class DocSettingsWithPreviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doc_settings_with_preview, null);
    }
}
