/*
 * Checks validators as a form builds them, where validate takes a PersistentData and returns a
 * Pair of a pass flag and a message. check feeds each good value and expects true, then each bad
 * value and expects false with exactly the given message; ok only groups the good values into an
 * array ahead of the bad varargs. Dependent validators read another PersistentData each time they
 * validate, so changing that data changes later results. The last test shows that PersistentData
 * runs its validators in the order they were added and reports the first failure.
 */
package com.dalvaro.engine.util.validation;

import static org.junit.Assert.*;

import android.util.Pair;

import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/**
 * E6: validators as a form builds them, Validator.create(context).forType(..).
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    /**
     * Every validator here comes from this one creator for type 3.
     */
    private final Validator.ValidationCreator mCreate = Validator.create(RuntimeEnvironment.getApplication()).forType(3);

    /** Good inputs are accepted; bad ones are refused with the validator's message. */
    private static void check(Validator pValidator, String pMessage, Object[] pGood, Object... pBad) {
        for (Object good : pGood) {
            // Only the flag is checked for good values, not their message.
            assertTrue("accepts " + good, pValidator.validate(new PersistentData<>(good)).first);
        }
        for (Object bad : pBad) {
            // Pair equality compares both fields, so a bad value must fail with exactly this
            // message.
            assertEquals("refuses " + bad, Pair.create(false, pMessage), pValidator.validate(new PersistentData<>(bad)));
        }
    }

    private static Object[] ok(Object... pGood) {
        return pGood;
    }

    @Test
    public void requiredEmailPhoneAndPassword() {
        String required = "This field is required.";
        // Empty and whitespace-only strings fail, null fails, and so does the non-string 42, even
        // though it is not null.
        check(mCreate.isRequired(), required, ok("x", " a "), "", "   ", null, 42);
        PersistentData<String> street = new PersistentData<>("");
        // street is read each time the validator runs, so the same validator accepts an empty zip
        // while street is empty and refuses it once street holds text.
        Validator zipIfStreet = mCreate.isRequiredIfNotEmpty(null, street);
        check(zipIfStreet, required, ok("", "10115"));
        street.setData("Main Street 1");
        // A single space also counts as empty.
        check(zipIfStreet, required, ok("10115"), "", " ");

        check(mCreate.isEmailAddress(), "Please enter a valid email address.",
                ok("ann@shop.test", " ann@shop.test ", ""), "ann@shop", "an n@shop.test", "ann.shop.test");
        check(mCreate.isPhoneNumber(), "Please enter a valid phone number.",
                ok("+49 170 1234567", "(030) 123-456", "", null), "0170+123", "NNN");
        check(mCreate.isSecurePassword(), "The password is not secure enough.",
                ok("abc12", " abc12 ", "pass_word"), "abcd", "abc 12", "!!!!!", "");
    }

    @Test
    public void zipCodesForEachCountry() {
        String message = "Please enter a valid postcode.";
        // An empty French code passes, while a short code or one with an inner space fails.
        check(mCreate.isZipCode("FR"), message, ok("75001", ""), "7500", "75 001");
        check(mCreate.isZipCode("DE"), message, ok("10115"), "1011A");
        check(mCreate.isZipCode("AU"), message, ok("2000"), "20000");
        check(mCreate.isZipCode("AT"), message, ok("1010"), "101");
        // A leading 0 fails and the two letters are required, while the space and upper case are
        // optional.
        check(mCreate.isZipCode("NL"), message, ok("1234 AB", "1234ab"), "0123 AB", "1234");
        check(mCreate.isZipCode("IT"), message, ok("00100"), "0010");
        // Lower case and a missing space pass; a leading D fails.
        check(mCreate.isZipCode("CA"), message, ok("K1A 0B1", "k1a0b1"), "D1A 0B1");
        check(mCreate.isZipCode("US"), message, ok("12345", "12345-6789"), "1234", "12345-67");
        // GIR 0AA and lower case pass; a leading Q fails, and so does the first part alone.
        check(mCreate.isZipCode("GB"), message, ok("SW1A 1AA", "GIR 0AA", "m1 1ae"), "QW1 1AA", "SW1A");
        // An unknown code has no pattern, so any text passes.
        check(mCreate.isZipCode("XX"), message, ok("no pattern, anything goes"));
    }

    @Test
    public void currencyEqualAndDates() {
        Validator positive = mCreate.isCurrency("EUR", true);
        // With true, empty or null gets its own message, and no value passes under this message.
        check(positive, "Please enter an amount.", ok(), "", null);
        // A euro sign is allowed; a negative amount, a word or a minus in the middle all fail with
        // the zero message.
        check(positive, "The amount must be greater than zero.", ok("12", "€12.50"), "-12", "-€12.50", "-€0.50", "twelve", "12-3");
        // With false, negatives pass, while a trailing word or a twenty-digit number fails.
        check(mCreate.isCurrency("EUR", false), "The amount must be greater than zero.", ok("-12", "-€12.50"), "12 Euro", "12345678901234567890");

        PersistentData<String> password = new PersistentData<>("secret1");
        Validator repeat = mCreate.isEqual(password);
        // isEqual reads password at validation time, and null does not equal it.
        check(repeat, "The passwords do not match.", ok("secret1"), "secret2", null);
        password.setData("secret2");
        // After setData the old value no longer matches.
        check(repeat, "The passwords do not match.", ok("secret2"), "secret1");

        Pair<Long, Long> birthdays = DateUtil.getBirtdayRange();
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -30);
        Calendar child = Calendar.getInstance();
        child.add(Calendar.YEAR, -10);
        // Both ends of the range are inclusive, while one millisecond outside either end fails; 30
        // years back lies inside and 10 years back outside.
        check(mCreate.isDateInRange(birthdays.first, birthdays.second), "Please enter a valid date of birth.",
                ok(adult.getTime(), new Date(birthdays.first), new Date(birthdays.second)),
                child.getTime(), new Date(birthdays.first - 1), new Date(birthdays.second + 1), null);
    }

    @Test
    public void persistentDataReportsTheFirstFailingValidator() {
        PersistentData<String> email = new PersistentData<>("");
        email.addValidator(mCreate.isRequired());
        email.addValidator(mCreate.isEmailAddress());
        // An empty value fails isRequired first, so the email message never shows for it.
        assertEquals("This field is required.", email.validate().second);
        email.setData("nope");
        assertEquals("Please enter a valid email address.", email.validate().second);
        email.setData("ann@shop.test");
        // Success carries an empty message.
        assertEquals(Pair.create(true, ""), email.validate());
    }
}
