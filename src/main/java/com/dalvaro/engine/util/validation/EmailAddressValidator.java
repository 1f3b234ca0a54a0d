/*
 * Accepts empty or whitespace-only text; any other text must match the platform email pattern in
 * full once trimmed.
 */
package com.dalvaro.engine.util.validation;

import android.content.Context;
import android.util.Pair;
import android.util.Patterns;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.PersistentData;

import java.util.regex.Matcher;

public class EmailAddressValidator extends Validator {

	EmailAddressValidator(Context pContext, int pSubType) {
		super(pContext, pSubType);
	}

	@Override
	public boolean isValid(PersistentData pTPersistent) {
		final CharSequence trim = ((String) pTPersistent.getData()).trim();
		Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(trim);
		// matches() needs the whole trimmed string to fit, so extra words around an address make
		// it fail.
		return trim.length() <= 0 || matcher.matches();
	}

	@Override
	public Pair<Boolean, String> validate(PersistentData pTPersistentData) {
		return Pair.create(isValid(pTPersistentData), context.getString(R.string.validation_message_email));
	}
}
