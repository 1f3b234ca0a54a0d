/*
 * Accepts a password of at least five characters after trimming, with no inner whitespace and at
 * least one letter, digit or underscore.
 */
package com.dalvaro.engine.util.validation;

import android.content.Context;
import android.util.Pair;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.PersistentData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates, if a string matches a secure password pattern.
 */

public class SecurePasswordValidator extends Validator {

	public SecurePasswordValidator(Context pContext, int pSubType) {
		super(pContext, pSubType);
	}

	@Override
	public boolean isValid(PersistentData pTPersistent) {
		// For example, "abcde" passes, "!!!!!" fails because it has no word character, and "ab
		// c12" fails because of its space.
		final String securePassword = "^(?=.*[\\w])(?=\\S+$).{5,}$";

		Pattern pattern = Pattern.compile(securePassword);

		final String trim = ((String) pTPersistent.getData()).trim();
		Matcher matcher = pattern.matcher(trim);
		return matcher.matches() && trim.length() > 0;
	}

	@Override
	public Pair<Boolean, String> validate(PersistentData pPersistentData) {
		return Pair.create(isValid(pPersistentData), context.getString(R.string.validation_message_password_secure));
	}
}
