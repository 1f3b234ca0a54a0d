/*
 * Checks that text is an amount, optionally not below zero, by trying a plain whole-number parse
 * first and falling back to a currency parse. isValid stores the message for the case it hits in
 * mErrorMessage. validate reads that field after calling isValid, so the message it returns
 * belongs to that same call.
 */
package com.dalvaro.engine.util.validation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.PersistentData;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;

public class CurrencyValidator extends Validator {

	private final boolean mPositiveOnly;
	private final String mCurrency;
	/**
	 * Null until isValid first runs; after that it holds the missing-value message for empty input
	 * and the positive-only message otherwise.
	 */
	private String mErrorMessage;

	public CurrencyValidator(Context pContext, int pSubType, String pCurrency, boolean pPositiveOnly) {
		super(pContext, pSubType);
		mPositiveOnly = pPositiveOnly;
		mCurrency = pCurrency;

	}

	@Override
	public boolean isValid(PersistentData pPersistentData) {
		final String data = (String) pPersistentData.getData();

		if (TextUtils.isEmpty(data)) {
			mErrorMessage = context.getString(R.string.validation_message_currency_missing);
			return false;
		}

		mErrorMessage = context.getString(R.string.validation_message_currency_positive);
		// Minus signs are dropped only for the digit test, so "-12" takes the integer path. Text
		// that is no whole number there, such as "12-3" or one too long for a long, is refused.
		final String testData = data.replaceAll("-", "");
		if (TextUtils.isDigitsOnly(testData)) {
			try {
				// With mPositiveOnly set, "-12" gives false; without it, any text that parses as a
				// long passes.
				return Long.parseLong(data) >= 0 || !mPositiveOnly;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		// Symbols and separators follow the default locale. parse(String) stops at the first
		// character it cannot use, so trailing text after a valid amount is ignored.
		final NumberFormat format = NumberFormat.getCurrencyInstance();

		if (!TextUtils.isEmpty(mCurrency)) {
			format.setCurrency(Currency.getInstance(mCurrency));
		}

		try {
			Number number = format.parse(data);
			if (mPositiveOnly) {
				return number.doubleValue() >= 0;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		// Reached only when negative amounts are allowed and the parse succeeded.
		return true;
	}

	@Override
	public Pair<Boolean, String> validate(PersistentData pTPersistentData) {
		return Pair.create(isValid(pTPersistentData), mErrorMessage);
	}
}
