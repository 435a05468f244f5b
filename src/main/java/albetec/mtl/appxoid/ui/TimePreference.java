/*
 * Edits a time of day in a 24-hour TimePicker dialog and persists it as an "HH:mm" string. A
 * shared Calendar holds the value: onSetInitialValue parses the stored or default string into it,
 * onBindDialogView copies it into the picker, onDialogClosed copies the picker back and persists
 * it, and getSummary formats it in the device's time format.
 */
package albetec.mtl.appxoid.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePreference extends DialogPreference {
	private TimePicker tp = null;
	private Calendar calendar;

	public TimePreference(Context ctxt) {
		this(ctxt, null);
	}

	public TimePreference(Context ctxt, AttributeSet attrs) {
		this(ctxt, attrs, 0);
	}

	public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
		super(ctxt, attrs, defStyle);

		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		calendar = new GregorianCalendar();
	}

	@Override
	protected View onCreateDialogView() {
		tp = new TimePicker(getContext());
		tp.setIs24HourView(true);
		return tp;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// tp is created in onCreateDialogView, which the dialog runs before binding, so it is set
		// by this point.
		tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			calendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
			calendar.set(Calendar.MINUTE, tp.getCurrentMinute());
			setSummary(getSummary());
			// The listener gets epoch milliseconds, not the stored string; if it refuses, the
			// calendar keeps the new time but nothing is persisted.
			if (callChangeListener(calendar.getTimeInMillis())) {
				final String time = formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + formatTwoDigits(calendar.get(Calendar.MINUTE));
				persistString(time);
				notifyChanged();
			}
		}
	}
	
	private static String formatTwoDigits(int val) {
		// The pattern pads to at least two digits: 7 becomes "07", while 13 stays "13".
		DecimalFormat df = new DecimalFormat("#00.###");
		df.setDecimalSeparatorAlwaysShown(false);
		return df.format(val);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		if (restore) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.FRENCH);
			try {
				// Only hour and minute are parsed, so the calendar lands on 1 January 1970 at that
				// time; on a ParseException it keeps its previous value.
				calendar.setTimeInMillis(simpleDateFormat.parse(getPersistedString(System.currentTimeMillis() + "")).getTime()
						);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			if (defaultValue == null) {
				// A null default shows the current time, and nothing is persisted here.
				calendar.setTimeInMillis(System.currentTimeMillis());
			} else {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.FRENCH);
				try {
					calendar.setTimeInMillis(simpleDateFormat.parse((String) (defaultValue)).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		setSummary(getSummary());
	}

	@Override
	public CharSequence getSummary() {
		if (calendar == null) {
			return null;
		}
		return DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis()));
	}

}
