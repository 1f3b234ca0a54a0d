/*
 * Checks postcodes against a country-specific regex. The constructor turns a country code into a
 * pattern string resource once, and isValid compiles and applies that pattern on each call. Blank
 * input passes, and so does any input when the code has no pattern.
 */
package com.dalvaro.engine.util.validation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.PersistentData;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZipcodeValidator extends Validator {

	/**
	 * Stays null when the country code matches no branch, and then isValid accepts everything.
	 */
	private String mRegex;

	public ZipcodeValidator(Context pContext, int pSubType, String pCountryCode) {
		super(pContext, pSubType);

		// Codes are compared case-sensitively with Locale.getCountry(), which gives upper-case
		// codes such as "FR", so "fr" or null selects no pattern.
		if (Locale.FRANCE.getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_FR);
		} else if (Locale.GERMANY.getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_DE);
		} else if (new Locale("de", "AU").getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_AU);
		} else if (new Locale("en", "AU").getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_AU);
		} else if (new Locale("de", "AT").getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_AT);
		} else if (new Locale("nl", "NL").getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_NL);
		} else if (new Locale("it", "IT").getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_IT);
		} else if (new Locale("en", "CA").getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_CA);
		} else if (new Locale("en", "US").getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_US);
		} else if (new Locale("en", "GB").getCountry().equals(pCountryCode)) {
			mRegex = context.getString(R.string.pattern_zip_GB);
		}
	}

	@Override
	public boolean isValid(PersistentData pTPersistent) {
		if (!TextUtils.isEmpty(mRegex)) {
			Pattern pattern = Pattern.compile(mRegex);

			final String trim = ((String) pTPersistent.getData()).trim();
			Matcher matcher = pattern.matcher(trim);
			// The whole trimmed text must match, not just part of it.
			return trim.length() <= 0 || matcher.matches();
		}
		return true;
	}

	@Override
	public Pair<Boolean, String> validate(PersistentData pTPersistentData) {
		return Pair.create(isValid(pTPersistentData), context.getString(R.string.validation_message_postcode));
	}
}
