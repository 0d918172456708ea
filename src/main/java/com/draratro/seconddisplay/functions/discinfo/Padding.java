/*
 * Formats an integer with zero padding, keeping the sign outside the zeros.
 */
package com.draratro.seconddisplay.functions.discinfo;

/**
 * Pads numbers with leading zeros to a minimum number of digits.
 */
public class Padding {

    /**
     * Returns value in decimal with leading zeros up to digits places, for example (5, 2) gives
     * "05" and (123, 2) gives "123".
     */
    public static String paddingZero(int value, int digits) {
        // Widened to long before abs, so Integer.MIN_VALUE stays positive here; the sign goes back
        // on last, so (-5, 3) gives -005.
        StringBuilder builder = new StringBuilder(Long.toString(Math.abs((long) value)));
        while (builder.length() < digits) {
            builder.insert(0, '0');
        }
        if (value < 0) {
            builder.insert(0, '-');
        }
        return builder.toString();
    }
}
