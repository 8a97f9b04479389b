/*
 * Parses an optionally signed decimal integer, or an unsigned hexadecimal one, from a range of a
 * string. The result is an IntegerParser holding the value and the index just past the last digit.
 * It is null when no digit is found or when the value leaves its range. Callers read value() for
 * the number and getEndPos() to continue scanning after it.
 */
package com.fenlerel.msgs.common.svg;

public class IntegerParser {

    boolean isNegative;
    long value;
    int pos;

    public IntegerParser(boolean isNegative, long value, int pos) {
        this.isNegative = isNegative;
        this.value = value;
        this.pos = pos;
    }

    public int getEndPos() {
        return pos;
    }

    public static IntegerParser parseInt(String str) {
        return parseInt(str, 0, str.length());
    }

    /**
     * len is an end index, not a count: scanning runs from startpos while pos < len. A lone sign
     * with no digits gives null; for "-x" the loop stops with pos still equal to sigStart.
     */
    public static IntegerParser parseInt(String input, int startpos, int len) {
        IntegerParser parser = null;

        int pos = startpos;
        boolean isNegative = false;
        long value = 0;

        if (pos < len) {
            char ch = input.charAt(pos);
            switch (ch) {
                // '-' falls through into '+', so either sign skips one character, but only '-'
                // sets isNegative.
                case '-':
                    isNegative = true;
                case '+':
                    pos++;
                    break;
            }

            int sigStart = pos;

            while (pos < len) {
                ch = input.charAt(pos);
                if (ch >= '0' && ch <= '9') {
                    if (isNegative) {
                        // Negative values accumulate downward so that Integer.MIN_VALUE fits:
                        // "-2147483648" is accepted, while "2147483648" exceeds MAX_VALUE and
                        // returns null. The check runs after every digit, so the long itself never
                        // overflows.
                        value = value * 10 - (ch - '0');
                        if (value < Integer.MIN_VALUE) {
                            // too small
                            return parser;
                        }
                    } else {
                        value = value * 10 + (ch - '0');
                        if (value > Integer.MAX_VALUE) {
                            // too large
                            return parser;
                        }
                    }
                } else {
                    // not a digit - stop parsing
                    break;
                }
                pos++;
            }

            if (pos != sigStart) {
                parser = new IntegerParser(isNegative, value, pos);
            }
        }
        return parser;
    }

    public int value()
    {
        // Narrows to int; for parseHex, "FFFFFFFF" stores 4294967295 and comes back as -1.
        return (int) value;
    }

    public static IntegerParser parseHex(String str) {
        return parseHex(str, 0, str.length());
    }

    public static IntegerParser parseHex(String input, int startpos, int len) {
        IntegerParser parser = null;

        int pos = startpos;
        long value = 0L;

        if (pos < len) {
            while (pos < len) {
                char ch = input.charAt(pos);
                if (ch >= '0' && ch <= '9') {
                    value = value * 16 + (ch - '0');
                } else if (ch >= 'A' && ch <= 'F') {
                    value = value * 16 + (ch - 'A') + 10;
                } else if (ch >= 'a' && ch <= 'f') {
                    value = value * 16 + (ch - 'a') + 10;
                } else {
                    break;
                }
                // The limit is 32 unsigned bits, checked after each digit, so "100000000" returns
                // null at its ninth digit; leading zeros such as "000000001" still parse.
                if (value > 0xFFFFFFFFL) {
                    // too large
                    return parser;
                }
                pos++;
            }
            if (pos != startpos) {
                parser = new IntegerParser(false, value, pos);
            }
        }
        return parser;
    }
}
