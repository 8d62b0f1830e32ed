/*
 * A settings row that shows its own inflated layout with a button, and tapping that button starts
 * the kids-mode entry flow through KidsMode.enterKidsMode. The view built by super.onCreateView is
 * thrown away and the inflated layout is returned in its place.
 */
package com.velrovio.hexa.preference.kids_mode;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

public class CustomButtonPreference extends Preference {

    private Context mContext;
    private View buttonView;

    public CustomButtonPreference(Context context){
        this(context, null);
    }

    public CustomButtonPreference(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }

    @Override
    public View onCreateView(ViewGroup parent){
        super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.custom_button_preference, null);

        // buttonView is reassigned each time a view is created, so it only ever holds the button
        // of the most recent row view.
        buttonView = view.findViewById(R.id.enter_kids_mode);

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KidsMode.enterKidsMode(getContext());
            }
        });

        return view;
    }

    @Override
    public void onBindView(View view){
        super.onBindView(view);
    }

}
