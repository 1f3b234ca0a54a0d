/*
 * A countdown row showing the days, hours, minutes and seconds left until an end date, each with a
 * plural label, plus an optional tinted icon. setEndDate gets the remaining parts from
 * DateUtil.getTimeLeftAsArray and writes them into the matching text views. reset hides only the
 * icon, so the counter keeps its last values until the next setEndDate call.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalvaro.engine.R;
import com.dalvaro.engine.util.DateUtil;

import java.util.Date;

public class TimerView extends AbstractSectionItemView {
	private final ImageView mTimerIcon;
	private final MyTextView mSeconds;
	private final MyTextView mMinutes;
	private final MyTextView mHours;
	private final MyTextView mDays;

	private final MyTextView mSecondsLabel;
	private final MyTextView mMinutesLabel;
	private final MyTextView mHoursLabel;
	private final MyTextView mDaysLabel;

	private final View mDividerDaysHours;

	public TimerView(final Context pContext) {
		this(pContext, null);
	}

	public TimerView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);

		setMinimumHeight(0);

		final LayoutInflater inflater = LayoutInflater.from(pContext);
		final View v = inflater.inflate(R.layout.timer_view, this);

		mTimerIcon = (ImageView) v.findViewById(R.id.timer_icon);
		mDays = (MyTextView) v.findViewById(R.id.days);
		mDaysLabel = (MyTextView) v.findViewById(R.id.days_label);
		mDividerDaysHours = (View) v.findViewById(R.id.divider_days_hours);
		mHours = (MyTextView) v.findViewById(R.id.hours);
		mHoursLabel = (MyTextView) v.findViewById(R.id.hours_label);
		mMinutes = (MyTextView) v.findViewById(R.id.minutes);
		mMinutesLabel = (MyTextView) v.findViewById(R.id.minutes_label);
		mSeconds = (MyTextView) v.findViewById(R.id.seconds);
		mSecondsLabel = (MyTextView) v.findViewById(R.id.seconds_label);
	}

	public void setTimerIcon(final int pIcon, final int pColor) {
		// The drawable is copied through its constant state and mutated, so the color filter tints
		// only this copy; MULTIPLY scales each channel by the color, so white artwork takes the
		// color exactly.
		final Drawable d = getContext().getResources().getDrawable(pIcon).getConstantState().newDrawable().mutate();
		d.setColorFilter(pColor, PorterDuff.Mode.MULTIPLY);
		mTimerIcon.setImageDrawable(d);
		mTimerIcon.setVisibility(VISIBLE);
	}

	public void setEndDate(final Date pEndDate, final boolean pAlwaysShowDays) {
		// The array is read as days, hours, minutes and seconds at indexes 0 to 3.
		final long[] timeLeft = DateUtil.getTimeLeftAsArray(pEndDate.getTime());

		// Days are shown when requested or when at least one day is left; otherwise the days text,
		// its label and the divider are all hidden, so 0 days and 5 hours starts with the hours.
		if (pAlwaysShowDays || timeLeft[0] > 0) {
			mDays.setText(String.valueOf(timeLeft[0]));
			// The count is cast to int only to choose the plural form; the text above shows the
			// full long value.
			mDaysLabel.setText(getContext().getResources().getQuantityString(R.plurals.day, (int) timeLeft[0]));
			mDays.setVisibility(VISIBLE);
			mDaysLabel.setVisibility(VISIBLE);
			mDividerDaysHours.setVisibility(VISIBLE);
		} else {
			mDays.setVisibility(GONE);
			mDaysLabel.setVisibility(GONE);
			mDividerDaysHours.setVisibility(GONE);
		}

		mHours.setText(String.valueOf(timeLeft[1]));
		mHoursLabel.setText(getContext().getResources().getQuantityString(R.plurals.hour, (int) timeLeft[1]));

		mMinutes.setText(String.valueOf(timeLeft[2]));
		mMinutesLabel.setText(getContext().getResources().getQuantityString(R.plurals.min, (int) timeLeft[2]));

		mSeconds.setText(String.valueOf(timeLeft[3]));
		mSecondsLabel.setText(getContext().getResources().getQuantityString(R.plurals.sec, (int) timeLeft[3]));
	}

	/**
	 * Takes a color resource id, not a color value; the icon keeps its own tint.
	 */
	public void setTextColor(final int pColorResId) {
		mDays.setTextColor(getContext().getResources().getColor(pColorResId));
		mDaysLabel.setTextColor(getContext().getResources().getColor(pColorResId));
		mHours.setTextColor(getContext().getResources().getColor(pColorResId));
		mHoursLabel.setTextColor(getContext().getResources().getColor(pColorResId));
		mMinutes.setTextColor(getContext().getResources().getColor(pColorResId));
		mMinutesLabel.setTextColor(getContext().getResources().getColor(pColorResId));
		mSeconds.setTextColor(getContext().getResources().getColor(pColorResId));
		mSecondsLabel.setTextColor(getContext().getResources().getColor(pColorResId));
	}

	@Override
	public void reset() {
		mTimerIcon.setVisibility(GONE);
	}
}
