/*
 * Accepts blank input; other text is trimmed, stripped of separators, and checked against the
 * platform phone pattern.
 */
package com.dalvaro.engine.util.validation;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.PersistentData;

import java.util.regex.Matcher;

public class PhoneNumberValidator extends Validator {

	public PhoneNumberValidator(Context pContext, int pSubType) {
		super(pContext, pSubType);
	}

	@Override
	public boolean isValid(PersistentData pTPersistent) {
		final String data = (String) pTPersistent.getData();
		// Null or empty text passes before any stripping.
		if (TextUtils.isEmpty(data)) {
			return true;
		}
		// stripSeparators drops spaces, dashes and brackets, so "(030) 123-456" is matched as
		// "030123456".
		final String trim = PhoneNumberUtils.stripSeparators(data.trim());
		Matcher matcher = Patterns.PHONE.matcher(trim);

		// Blank input also passes; letters alone strip down to nothing and do not.
		return !(data.trim().length() > 0 && !matcher.matches());
	}

	@Override
	public Pair<Boolean, String> validate(PersistentData pTPersistentData) {
		return Pair.create(isValid(pTPersistentData), context.getString(R.string.validation_message_phone));
	}
}
