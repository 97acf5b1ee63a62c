/*
 * Exercises WeakPinCodeList.pinCodeFilter, which returns false for a code it refuses and true for
 * one it accepts.
 */
package com.zenvovo.Messaging.UI.Utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeakPinCodeListTest {

    @Test
    public void refusesListedCodesYearsAndNonNumbers() {
        assertFalse(WeakPinCodeList.pinCodeFilter("1234"));
        assertFalse(WeakPinCodeList.pinCodeFilter("0000"));
        // 1984 is refused while 1955 and 2026 pass, so years are refused only inside a range that
        // lies strictly between those two.
        assertFalse(WeakPinCodeList.pinCodeFilter("1984"));
        assertFalse(WeakPinCodeList.pinCodeFilter("12a4"));
        assertFalse(WeakPinCodeList.pinCodeFilter(""));
        assertFalse(WeakPinCodeList.pinCodeFilter(null));
    }

    @Test
    public void acceptsOtherCodesAndYearsOutsideTheRange() {
        assertTrue(WeakPinCodeList.pinCodeFilter("4831"));
        assertTrue(WeakPinCodeList.pinCodeFilter("1955"));
        assertTrue(WeakPinCodeList.pinCodeFilter("2026"));
    }
}
