/*
 * Stores an integer picked on a seek bar between min and max and shows it as the preference
 * summary. When the dialog opens, onCreateDialogView reads the persisted int (or defaultValue),
 * offsets it by min for the seek bar, and wires the layout's own Cancel and Done views in place of
 * the builder's buttons. Each of those views records a negative or positive click through onClick
 * and dismisses the dialog, after which DialogPreference calls onDialogClosed with whether the
 * recorded button was positive. Only a positive close writes min plus progress back and refreshes
 * the summary. fullvalue holds the stored value that both the row summary and the dialog start
 * from.
 */
package com.velrovio.hexa.preference.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.launcher3.R;

public class SeekbarDialogNumberPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private int defaultValue;
	private SeekBar mSeekBar;
	private TextView mText;
	private TextView mTextTitle;
	private TextView mTextViewDone;
    private int fullvalue;
    private int value;

	private int max;
	private int min;

	public SeekbarDialogNumberPreference(Context context) {
		this(context, null);
	}

	public SeekbarDialogNumberPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekbarDialogNumberPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Reads min, max and defaultValue from the XML attributes, falling back to 5, 15 and 5
		// when unset; recycle returns the TypedArray once the values are copied into fields.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekbarDialogNumberPreference);
		min = a.getInt(R.styleable.SeekbarDialogNumberPreference_min, 5);
		max = a.getInt(R.styleable.SeekbarDialogNumberPreference_max, 15);
		defaultValue = a.getInt(R.styleable.SeekbarDialogNumberPreference_defaultValue, 5);
        a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Null buttons and title stop the AlertDialog from drawing its own; the inflated layout
		// supplies the title text and the Cancel and Done controls instead.
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(null, null);
		builder.setTitle(null);
	}

	@Override
	protected View onCreateDialogView() {

        // Re-read on every opening so the dialog starts from the saved value, not from progress
        // left by an earlier cancelled session.
        fullvalue = getPersistedInt(defaultValue);
        // seek bar progress is measured from min
        value = fullvalue - min;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(com.velrovio.hexa.R.layout.seekbar_dialog_number_preference, null);

        mText = v.findViewById(com.velrovio.hexa.R.id.text_summary);
        mText.setText(String.valueOf(fullvalue));

		mSeekBar = v.findViewById(com.velrovio.hexa.R.id.seekBar);
		// The bar runs from 0 to max-min. With the defaults 5 and 15, that gives 0..10, and a
		// stored 8 becomes progress 3.
		mSeekBar.setMax(max-min);
		mSeekBar.setProgress(value);
        mSeekBar.setOnSeekBarChangeListener(this);

        mTextTitle = v.findViewById(com.velrovio.hexa.R.id.text_title);
        mTextTitle.setText(getTitle());

		// Only clears the label; progress and the stored value are untouched, so Done still saves
		// the bar's position.
		v.findViewById(com.velrovio.hexa.R.id.disabled_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mText.setText("");
            }
        });
        // Shows the search string in the label without moving the bar or changing what Done will
        // save.
        v.findViewById(com.velrovio.hexa.R.id.say_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mText.setText(getContext().getString(com.velrovio.hexa.R.string.search));
            }
        });

        v.findViewById(com.velrovio.hexa.R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekbarDialogNumberPreference preference = SeekbarDialogNumberPreference.this;
				// Recording BUTTON_NEGATIVE before dismiss makes the following onDialogClosed call
				// receive false, so nothing is persisted.
				preference.onClick(preference.getDialog(), DialogInterface.BUTTON_NEGATIVE);
				Dialog dialog = preference.getDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

        mTextViewDone = v.findViewById(com.velrovio.hexa.R.id.tvDone);
        mTextViewDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekbarDialogNumberPreference preference = SeekbarDialogNumberPreference.this;
				// Recording BUTTON_POSITIVE before dismiss makes onDialogClosed receive true,
				// which saves the bar's value.
				preference.onClick(preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
				Dialog dialog = preference.getDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

        return v;
	}

	private void updateSummary() {
        setSummary(String.valueOf(fullvalue));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// On cancel, fullvalue and the stored int stay as they were, so the summary keeps the old
		// number.
		if (positiveResult){
			// Turns progress back into the real value; with min 5, progress 3 is saved as 8.
			fullvalue = min + mSeekBar.getProgress();

			persistInt(fullvalue);
			updateSummary();
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Refreshes the summary each time the row is bound, using whatever fullvalue currently
		// holds.
		updateSummary();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Loads the persisted value before the row is built so its summary is right even if the
		// dialog is never opened.
		fullvalue = getPersistedInt(defaultValue);
		updateSummary();
		return super.onCreateView(parent);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Progress 0 maps to min. Only Done stores it, so fullvalue, which the row shows, is left
        // alone.
        mText.setText(String.valueOf(min + value));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}
	@Override
	public void onStopTrackingTouch(SeekBar seek) {}
}
