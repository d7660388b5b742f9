package com.melsadex.join.homed.data;

/**
 * Checks a resident identity card number: 18 characters, a six-digit region code, the birth date
 * as yyyyMMdd (a real date), a three-digit sequence number and a check character. Digit i
 * (i = 0..16) weighs 2^(17-i) mod 11 (7, 9, 10, ...); the check character is "10X98765432" at the
 * weighted sum mod 11. A lower-case x is taken as X.
 */
public class IdCardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";
    private static final int[] DAYS_IN_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static boolean isValid(String number) {
        if (number == null || number.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        if (Character.toUpperCase(number.charAt(17)) != CHECK_CHARS.charAt(sum % 11)) {
            return false;
        }
        return isBirthDate(Integer.parseInt(number.substring(6, 10)), Integer.parseInt(number.substring(10, 12)),
                Integer.parseInt(number.substring(12, 14)));
    }

    private static boolean isBirthDate(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1 || day > DAYS_IN_MONTH[month - 1]) {
            return false;
        }
        boolean leapYear = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        return month != 2 || day <= 28 || leapYear;
    }
}
