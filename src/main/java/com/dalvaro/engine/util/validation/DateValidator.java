/*
 * Accepts a Date that lies within a fixed range, counting both bounds as inside, and pairs the
 * result with a birthday message.
 */
package com.dalvaro.engine.util.validation;

import android.content.Context;
import android.util.Pair;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.PersistentData;

import java.util.Date;

public class DateValidator extends Validator {

    // both inclusive
	private final Date mFirstAvailableDate;
    private final Date mLastAvailableDate;

	/**
	 * The bounds are epoch milliseconds. With first 1000 and last 2000, dates at 1000, 1500 and
	 * 2000 pass and 2001 fails.
	 */
	DateValidator(final Context pContext, final int pSubType, final long pFirstAvailableDate, final long pLastAvailableDate) {
        super(pContext, pSubType);
		mFirstAvailableDate = new Date(pFirstAvailableDate);
        mLastAvailableDate = new Date(pLastAvailableDate);
	}

	@Override
    public boolean isValid(final PersistentData pPersistentData) {
		final Date currentDate = (Date) pPersistentData.getData();

        // A null date fails. If first is after last, only dates equal to one of the bounds pass.
        return (currentDate != null) && (currentDate.equals(mFirstAvailableDate) || currentDate.equals(mLastAvailableDate) || ((currentDate.after(mFirstAvailableDate)) && (currentDate.before(mLastAvailableDate))));
    }

	@Override
	public Pair<Boolean, String> validate(final PersistentData pTPersistentData) {
		return Pair.create(isValid(pTPersistentData), context.getString(R.string.validation_birthday_invalid));
	}
}
