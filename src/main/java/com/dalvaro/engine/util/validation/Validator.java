/*
 * Declares the two checks every validator offers and a builder that makes them.
 * Validator.create(context) returns a ValidationCreator. forType sets the subtype, and each later
 * factory call builds a new validator with that context and subtype, so forType must come first
 * for the subtype to apply.
 */
package com.dalvaro.engine.util.validation;

import android.content.Context;
import android.util.Pair;

import com.dalvaro.engine.fragment.PersistentData;

public abstract class Validator {

	protected Context context;
    final protected int mSubType;

    public Validator(Context pContext, int pSubType) {
        this.context = pContext;
        mSubType = pSubType;
    }

	public static ValidationCreator create(Context pContext) {
		return new ValidationCreator(pContext);
	}

	public abstract boolean isValid(PersistentData pTPersistentData);

	/**
	 * Returns the isValid result paired with a user message; subclasses supply the message
	 * whatever the result is.
	 */
	public abstract Pair<Boolean, String> validate(PersistentData pTPersistentData);

	@SuppressWarnings("unused")
	public static class ValidationCreator {

        /**
         * Starts at 0 and keeps its last value, so one builder can make several validators of the
         * same type.
         */
        private int mSubType;

        private Context mContext;

        private ValidationCreator(Context pContext) {
            mContext = pContext;
        }

        public ValidationCreator forType(int pSubType) {
            mSubType = pSubType;
            return this;
        }

        public Validator isRequired() {
            return new RequiredValidator(mContext, mSubType);
		}

		@SafeVarargs
		public final Validator isRequiredIfNotEmpty(PersistentData<String>... pBoundData) {
			return new RequiredValidator(mContext, mSubType, pBoundData);
        }

        public Validator isEmailAddress() {
            return new EmailAddressValidator(mContext, mSubType);
		}

        public Validator isPhoneNumber() {
            return new PhoneNumberValidator(mContext, mSubType);
        }

		public Validator isZipCode(String pCountryCode) {
			return new ZipcodeValidator(mContext, mSubType, pCountryCode);
		}

		public Validator isCurrency(String pCurrencyCode, boolean pPositiveOnly) {
			return new CurrencyValidator(mContext, mSubType, pCurrencyCode, pPositiveOnly);
		}

		public Validator isSecurePassword() {
            return new SecurePasswordValidator(mContext, mSubType);
        }

        public Validator isEqual(PersistentData pOriginalData) {
            return new EqualValidator(mContext, mSubType, pOriginalData);
        }

		/**
		 * Both bounds are epoch milliseconds and both are inclusive.
		 */
		public Validator isDateInRange(long pStartDate, long pEndDate) {
			return new DateValidator(mContext, mSubType, pStartDate, pEndDate);
		}
	}


}
