package com.melsadex.join.homed.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The identity card check of the smart-card validation: 17 digits, a check character from their
 * weighted sum, and a real birth date.
 */
public class IdCardUtilsTest {

    @Test
    public void checkCharacterFollowsTheWeightedSumOfTheDigits() {
        // sum of digit times weight is 167 for 11010519491231002, 167 mod 11 = 2, which gives X
        assertTrue(IdCardUtils.isValid("11010519491231002X"));
        assertTrue(IdCardUtils.isValid("11010519491231002x"));
        assertTrue(IdCardUtils.isValid("440524188001010014"));
        // one digit typed wrong, or the wrong check character
        assertFalse(IdCardUtils.isValid("11010519491231003X"));
        assertFalse(IdCardUtils.isValid("110105194912310021"));
        assertFalse(IdCardUtils.isValid("440524188001010015"));
    }

    @Test
    public void birthDateMustExistAndTheFormMustBeWhole() {
        // 29 February: 2000 was a leap year, 1999 was not (both checksums are right)
        assertTrue(IdCardUtils.isValid("11010120000229123X"));
        assertFalse(IdCardUtils.isValid("11010119990229123X"));
        assertFalse(IdCardUtils.isValid("11010519491231002"));
        assertFalse(IdCardUtils.isValid("1101051949123100X2"));
        assertFalse(IdCardUtils.isValid(""));
    }
}
