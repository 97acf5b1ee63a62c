/*
 * Rejects PIN codes that are empty, not parseable as an int, inside a fixed numeric range or equal
 * to a listed value; every other code is accepted.
 */
package com.zenvovo.Messaging.UI.Utils;

public class WeakPinCodeList {
    private static final int WEAK_PIN_CODES[] = {
            1123, 2229, 2580, 5252, 5683,
            5683, 7456, 7667,
            101, 202, 303, 404, 505,
            606, 707, 808,
            909, 1010, 0,
            1111, 2222, 3333, 4444, 5555, 6666, 7777, 8888, 9999,
            102,
            103,
            110,
            111,
            1110,
            1112,
            1101,
            1102,
            1103,
            1201,
            1202,
            1203,
            1210,
            1211,
            1212,
            123,
            1234,
    };
    // Starting Pin and ending Pin for weak pin codes
    private static final int WEAK_PIN_CODE_START_YEAR = 1956;
    private static final int WEAK_PIN_CODE_END_YEAR = 2025;

    public static boolean pinCodeFilter(String pinCodeString) {
        boolean acceptCode = true;

        if (pinCodeString == null || pinCodeString.isEmpty()) {
            return false;
        }

        try {
            // The code is compared as a number, so leading zeros are lost: "0000" becomes 0 and
            // "0123" becomes 123, and the list rejects both.
            Integer code = Integer.parseInt(pinCodeString);

            // Both bounds are inclusive, so 1956 and 2025 are rejected without checking the list.
            if (code >= WEAK_PIN_CODE_START_YEAR && code <= WEAK_PIN_CODE_END_YEAR) {

                // Remove the codes that start from 1956 to 2025
                acceptCode = false;

            } else {

                for (int i = 0; i < WEAK_PIN_CODES.length; i++) {

                    if (code == WEAK_PIN_CODES[i]) {

                        acceptCode = false;
                        break;
                    }
                }

            }

        } catch (NumberFormatException nfe) {

            acceptCode = false;
        }

        return acceptCode;
    }
}
