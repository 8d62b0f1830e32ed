/*
 * The confirmation shown after a password is set. onViewCreated sets the action bar title and
 * reads the origin stored under HOME_FRAGMENT before initView runs, because initView picks the
 * texts and the button action from that origin.
 */
package com.velrovio.hexa.preference.lock_and_hide;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrovio.hexa.R;

public class LockAndHidePasswordDoneFragment extends Fragment {

    private TextView titleTextView;
    private TextView textTextView;
    private TextView gotItTextView;
    private String homeFragmentValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_and_hide_set_password_done, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        android.app.ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(R.string.fingerprint_set_password);
        // Arguments must have been set on this fragment; if they were not, getArguments() returns
        // null and this line throws.
        homeFragmentValue = getArguments().getString(LockAndHideSetNewPasswordFragment.HOME_FRAGMENT);
        initView(view);
    }

    private void initView(View view){
        titleTextView = view.findViewById(R.id.title_tv);
        textTextView = view.findViewById(R.id.text_tv);
        gotItTextView = view.findViewById(R.id.password_done_home_screen_tv);
        // When the origin is first-time setup, the button reopens LockAndHideScreen with
        // NO_ACCESS_REQUIRED so no access check is asked for right after setup.
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LockAndHideScreen in
        // the task. Any other origin, or no origin, shows the second pair of texts and navigates
        // up.
        if(homeFragmentValue != null && homeFragmentValue.equals(LockAndHideNewPasswordFragment.class.getSimpleName())){
            Intent intent = new Intent(getActivity(), LockAndHideScreen.class);
            intent.putExtra(LockAndHideScreen.NO_ACCESS_REQUIRED, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gotItTextView.setOnClickListener(view1 -> startActivity(intent));
        } else {
            titleTextView.setText(R.string.fingerprint_password_done_title_2);
            textTextView.setText(R.string.fingerprint_password_done_desc_2);
            gotItTextView.setOnClickListener(view1 -> getActivity().onNavigateUp());
        }
    }

}
