/*
 * Stores a float chosen on a seek bar of a fixed number of steps spread evenly between min and
 * max. The summary shows it as the value times multiplier, printed through format. The dialog
 * reads the persisted float, converts it to the nearest step, and lets the layout's own Cancel and
 * Done views record a negative or positive click before dismissing. On a positive close,
 * onDialogClosed turns the step back into a value rounded to two decimals, persists it and updates
 * the summary. current holds the stored value that both the row summary and the dialog start from;
 * the live label never changes it.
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

public class SeekbarDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private float defaultValue;
	private SeekBar mSeekBar;
	private TextView mText;
	private TextView mTextTitle;
	private TextView mTextViewDone;
    private float current;

	private float max;
	private float min;
	private int steps;
	private String format;
	private int multiplier;

	public SeekbarDialogPreference(Context context) {
		this(context, null);
	}

	public SeekbarDialogPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekbarDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Defaults when attributes are absent: min 0, max 100, multiplier 1, steps 100, and
	 * defaultValue equal to min.
	 */
	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekbarDialogPreference);
		min = a.getFloat(R.styleable.SeekbarDialogPreference_min, 0.0f);
		max = a.getFloat(R.styleable.SeekbarDialogPreference_max, 100.0f);
		multiplier = a.getInt(R.styleable.SeekbarDialogPreference_valueMultiplier, 1);
		format = a.getString(R.styleable.SeekbarDialogPreference_summaryFormat);
		defaultValue = a.getFloat(R.styleable.SeekbarDialogPreference_defaultValue, min);
		steps = a.getInt(R.styleable.SeekbarDialogPreference_steps, 100);
		if (format == null) {
			format = "%.2f"; //Default format to two decimal digits
		}
        a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(null, null);
		builder.setTitle(null);
	}

	@Override
	protected View onCreateDialogView() {

		// Re-read on every opening so a cancelled session's bar position is not carried over.
		current = getPersistedFloat(defaultValue);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(com.velrovio.hexa.R.layout.seekbar_dialog_number_preference, null);

        mText = v.findViewById(com.velrovio.hexa.R.id.text_summary);
		// Only the display is multiplied. A stored 0.5 with multiplier 100 and the default format
		// shows "50.00".
		mText.setText(String.format(format, current * multiplier));

        mSeekBar = v.findViewById(com.velrovio.hexa.R.id.seekBar);
		// Each step is (max-min)/steps wide. With min 0, max 1 and steps 20, a step is 0.05, so a
		// stored 0.37 gives 7.4 steps and progress 7.
		mSeekBar.setMax(steps);
		// map the stored value onto the step range
		mSeekBar.setProgress(Math.round((current - min) / ((max - min) / steps)));
        mSeekBar.setOnSeekBarChangeListener(this);

        mTextTitle = v.findViewById(com.velrovio.hexa.R.id.text_title);
        mTextTitle.setText(getTitle());

		// Clears only the label; the bar and the value Done would save are unchanged.
		v.findViewById(com.velrovio.hexa.R.id.disabled_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mText.setText("");
            }
        });
        // Puts the search string in the label while leaving progress and the stored value alone.
        v.findViewById(com.velrovio.hexa.R.id.say_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mText.setText(getContext().getString(com.velrovio.hexa.R.string.search));
            }
        });

        v.findViewById(com.velrovio.hexa.R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekbarDialogPreference preference = SeekbarDialogPreference.this;
				// Recording BUTTON_NEGATIVE before dismiss means onDialogClosed receives false and
				// nothing is saved.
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
				SeekbarDialogPreference preference = SeekbarDialogPreference.this;
				// Recording BUTTON_POSITIVE before dismiss means onDialogClosed receives true and
				// the bar's value is stored.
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
		setSummary(String.format(format, current * multiplier));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult){
			// With min 0, max 1 and steps 20, progress 7 gives 0.05 * 7, about 0.35 in float
			// arithmetic.
			current = (max - min) / steps * mSeekBar.getProgress();
			current = current + min;
			// Rounds to two decimals, which clears float noise such as 0.35000002 in the stored
			// value. Steps finer than 0.01 collapse: with steps 1000 over 0..1, progress 7 gives
			// 0.007, which is stored as 0.01.
			current = Math.round(current * 100) / 100.0f;

			persistFloat(current);
			updateSummary();
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Refreshes the summary each time the row is bound, from the current field.
		updateSummary();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Loads the persisted float before the row is built so the summary is right before the
		// dialog is ever opened.
		current = getPersistedFloat(defaultValue);
		updateSummary();
		return super.onCreateView(parent);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Same mapping as onDialogClosed: min + step * progress, rounded to two decimals. Only Done
		// stores it, so current, which the row shows, keeps the stored value.
		float shown = (max - min) / steps * value;
		shown = shown + min;
		shown = Math.round(shown * 100) / 100.0f;

		// The multiplier applies to the label only, matching updateSummary, so the label and the
		// summary agree after Done.
		mText.setText(String.format(format, shown * multiplier));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}
	@Override
	public void onStopTrackingTouch(SeekBar seek) {}
}
