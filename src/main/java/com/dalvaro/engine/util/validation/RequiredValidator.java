/*
 * Checks that text is not blank, either always or only once some bound field holds text.
 */
package com.dalvaro.engine.util.validation;

import android.content.Context;
import android.util.Pair;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.PersistentData;

/**
 * Simple validator to verify if a view has a not empty data.
 */

public class RequiredValidator extends Validator {

	/**
	 * Null in the always-required form; otherwise these are the fields whose content switches the
	 * requirement on.
	 */
	private final PersistentData<String>[] mBoundData;

	public RequiredValidator(Context pContext, int pSubType) {
		super(pContext, pSubType);
		mBoundData = null;
	}

	public RequiredValidator(Context pContext, int pSubType, PersistentData<String>[] pPersistentData) {
		super(pContext, pSubType);
		mBoundData = pPersistentData;
	}

	@Override
	public boolean isValid(PersistentData pTPersistentData) {
		if (mBoundData != null) {
			// not required while the bound data is empty
			boolean dependenciesEmpty = true;
			// Null entries are skipped. The flag ends true if no entry has non-blank text, which
			// includes an empty array, and the loop stops at the first filled entry.
			for (PersistentData<String> data : mBoundData) {
				if (data != null) {
					String content = data.getData();
					dependenciesEmpty = content == null || content.trim().length() == 0;

					if (!dependenciesEmpty) {
						break;
					}
				}
			}
			if (dependenciesEmpty) {
				return true;
			}
		}
		// Data that is not a String, or a null pTPersistentData, throws here and is reported as
		// invalid.
		try {
			String data = (String) pTPersistentData.getData();
			return data != null && data.trim().length() > 0;
		} catch (Throwable pE) {
			pE.printStackTrace();
			return false;
		}
	}

	@Override
	public Pair<Boolean, String> validate(PersistentData pTPersistentData) {
		return Pair.create(isValid(pTPersistentData), context.getString(R.string.validation_message_required));
	}
}
