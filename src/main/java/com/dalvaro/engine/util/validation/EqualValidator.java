/*
 * Passes when this text equals the text held by another PersistentData, and pairs the result with
 * a password-match message. TextUtils.equals treats two nulls as equal, so two unset fields pass.
 */
package com.dalvaro.engine.util.validation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.PersistentData;

public class EqualValidator extends Validator {

	/**
	 * Kept as a reference and read on each isValid call, so the comparison uses the other field's
	 * data as it is at that moment.
	 */
	private final PersistentData mOriginalContent;

	EqualValidator(Context pContext, int pSubType, PersistentData pOriginalContent) {
		super(pContext, pSubType);
		mOriginalContent = pOriginalContent;
	}

	@Override
	public boolean isValid(PersistentData pTPersistent) {
		return TextUtils.equals((String) pTPersistent.getData(), (String) mOriginalContent.getData());
	}

	@Override
	public Pair<Boolean, String> validate(PersistentData pTPersistentData) {
		return Pair.create(isValid(pTPersistentData), context.getString(R.string.validation_message_password_match));
	}
}
