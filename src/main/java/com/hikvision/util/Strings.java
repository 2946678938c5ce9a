package com.hikvision.util;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * To do something about {@link String}.
 */
public final class Strings {

    public final static String EMPTY = "";
    public final static String SPACE = " ";

    /**
     * Always throws, and the class is final, so neither an instance nor a subclass can exist.
     */
    protected Strings() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
    }

    /**
     * Check whether the specified {@code String} is null or empty.
     *
     * @param s The specified {@code String}.
     * @return <code>false</code> if the specified {@code String} is neither null nor empty,
     * <code>true</code> otherwise.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Check whether the specified {@code String} is NOT null or empty.
     *
     * @param s The specified {@code String}.
     * @return <code>true</code> if the specified {@code String} is neither null nor empty,
     * <code>false</code> otherwise.
     */
    public static boolean neitherNullNorEmpty(String s) {
        return Condition.of(isNullOrEmpty(s)).isInvalid();
    }

    /**
     * Check whether any one of the specified {@code String} is null or empty.
     *
     * @param s  One of the specified {@code String}.
     * @param s1 One of the specified {@code String}.
     * @param ss Other one of the specified {@code String}.
     * @return <code>true</code> if any one of the specified {@code String} is null or empty,
     * <code>false</code> otherwise.
     */
    public static boolean isAnyNullOrEmpty(String s, String s1, String... ss) {
        // s and s1 go ahead of ss, so this overload needs at least two strings; ss may be empty.
        return isAnyNullOrEmpty(Arrays.insert(ss, 0, s, new String[]{s1}));
    }

    /**
     * Check whether any one of the specified {@code String} is null or empty.
     *
     * @param ss The specified {@code String}s.
     * @return <code>true</code> if any one of the specified {@code String} is null or empty,
     * <code>false</code> otherwise.
     */
    public static boolean isAnyNullOrEmpty(String[] ss) {
        // An empty array holds no null or empty element, so the answer is false.
        if (Arrays.isEmpty(ss)) {
            return false;
        }
        for (String s : ss) {
            if (isNullOrEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether all the specified {@code String} are neither null nor empty.
     *
     * @param s  One of the specified {@code String}.
     * @param s1 One of the specified {@code String}.
     * @return <code>true</code> if all the specified {@code String} are neither null nor empty,
     * <code>false</code> otherwise.
     */
    public static boolean isNoneNullOrEmpty(String s, String s1) {
        return Condition.of(isAnyNullOrEmpty(s, s1)).isInvalid();
    }

    /**
     * Check whether all the specified {@code String} are neither null nor empty.
     *
     * @param s  One of the specified {@code String}.
     * @param s1 One of the specified {@code String}.
     * @param ss Other one of the specified {@code String}.
     * @return <code>true</code> if all the specified {@code String} are neither null nor empty,
     * <code>false</code> otherwise.
     */
    public static boolean isNoneNullOrEmpty(String s, String s1, String... ss) {
        return Condition.of(isAnyNullOrEmpty(s, s1, ss)).isInvalid();
    }

    /**
     * Check whether all the specified {@code String} are neither null nor empty.
     *
     * @param ss The specified {@code String}s.
     * @return <code>true</code> if all the specified {@code String} are neither null nor empty,
     * <code>false</code> otherwise.
     */
    public static boolean isNoneNullOrEmpty(String[] ss) {
        return Condition.of(isAnyNullOrEmpty(ss)).isInvalid();
    }

    /**
     * Check whether the specified {@code String} is null or blank string. What the blank string we
     * said is the string contain only white spaces.
     *
     * @param s The specified {@code String}.
     * @return <code>true</code> if the specified {@code String} is null or blank string,
     * <code>false</code> otherwise.
     */
    public static boolean isNullOrBlank(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }
        final int length = s.length();
        // Returns on the first non-whitespace char. Character.isWhitespace does not count the
        // no-break space U+00A0, so a string made of it is not blank.
        for (int i = 0; i < length; i++) {
            if (Condition.of(Character.isWhitespace(s.charAt(i))).isInvalid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether the specified {@code String} is NOT null or blank string. What the blank string
     * we said is the string contain only white spaces.
     *
     * @param s The specified {@code String}.
     * @return <code>true</code> if the specified {@code String} is NOT null or blank string,
     * <code>false</code> otherwise.
     */
    public static boolean neitherNullNorBlank(String s) {
        return Condition.of(isNullOrBlank(s)).isInvalid();
    }

    /**
     * Check whether any one of the specified {@code String} is null or blank string. What the
     * blank string we said is the string contain only white spaces.
     *
     * @param s  One of the specified {@code String}.
     * @param s1 One of the specified {@code String}.
     * @param ss Other one of the specified {@code String}.
     * @return <code>true</code> if any one of the specified {@code String} is null or blank string,
     * <code>false</code> otherwise.
     */
    public static boolean isAnyNullOrBlank(String s, String s1, String... ss) {
        return isAnyNullOrBlank(Arrays.insert(ss, 0, s, new String[]{s1}));
    }

    /**
     * Check whether any one of the specified {@code String} is null or blank {@code String}. What
     * the blank string we said is the string contain only white spaces.
     *
     * @param ss The specified {@code String}s.
     * @return <code>true</code> if any one of the specified {@code String} is null or blank string,
     * <code>false</code> otherwise.
     */
    public static boolean isAnyNullOrBlank(String[] ss) {
        if (Arrays.isEmpty(ss)) {
            return false;
        }
        for (String s : ss) {
            if (isNullOrBlank(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether all the specified {@code String} are NOT null or blank string. What the blank
     * string we said is the string contain only white spaces.
     *
     * @param s  One of the specified {@code String}.
     * @param s1 One of the specified {@code String}.
     * @return <code>true</code> if all the specified {@code String} are NOT null or blank string,
     * <code>false</code> otherwise.
     */
    public static boolean isNoneNullOrBlank(String s, String s1) {
        return Condition.of(isAnyNullOrBlank(s, s1)).isInvalid();
    }

    /**
     * Check whether all the specified {@code String} are NOT null or blank string. What the blank
     * string we said is the string contain only white spaces.
     *
     * @param s  One of the specified {@code String}.
     * @param s1 One of the specified {@code String}.
     * @param ss Other one of the specified {@code String}.
     * @return <code>true</code> if all the specified {@code String} are NOT null or blank string,
     * <code>false</code> otherwise.
     */
    public static boolean isNoneNullOrBlank(String s, String s1, String... ss) {
        return Condition.of(isAnyNullOrBlank(s, s1, ss)).isInvalid();
    }

    /**
     * Check whether all the specified {@code String} are NOT null or blank string. What the blank
     * string we said is the string contain only white spaces.
     *
     * @param ss The specified {@code String}s.
     * @return <code>true</code> if all the specified {@code String} are NOT null or blank string,
     * <code>false</code> otherwise.
     */
    public static boolean isNoneNullOrBlank(String[] ss) {
        return Condition.of(isAnyNullOrBlank(ss)).isInvalid();
    }

    /**
     * Check whether the specified two {@link String} are equal to each other using the {@link
     * java.lang.Object#equals(Object)}.
     *
     * @param s  One of specified two {@link String}.
     * @param s1 One of specified two {@link String}.
     * @return <code>true</code> if the two specified two {@link String} are equal to each other,
     * <code>false</code> otherwise.
     */
    public static boolean isEqual(String s, String s1) {
        return Objects.isEqual(s, s1);
    }

    /**
     * Check whether the specified two {@link String} are NOT equal to each other using the:
     *
     * <pre>
     *     Condition.of(isEqual(String, String)).isInvalid()
     * </pre>
     *
     * @param s  One of specified two {@link String}.
     * @param s1 One of specified two {@link String}.
     * @return <code>true</code> if the two specified two {@link String} are NOT equal to each
     * other, <code>false</code> otherwise.
     */
    public static boolean isNotEqual(String s, String s1) {
        return Condition.of(isEqual(s, s1)).isInvalid();
    }

    /**
     * Check whether the specified two {@link String} are equal to each other, ignore the case using
     * the {@link java.lang.String#equalsIgnoreCase(String)}.
     *
     * @param s  One of specified two {@link String}.
     * @param s1 One of specified two {@link String}.
     * @return <code>true</code> if the two specified two {@link String} are equal to each other,
     * <code>false</code> otherwise.
     */
    public static boolean isEqualIgnoreCase(String s, String s1) {
        // Null equals only null. equalsIgnoreCase returns false for a null argument, so a non-null
        // s never matches a null s1.
        return s == null ? s1 == null : s.equalsIgnoreCase(s1);
    }

    /**
     * Check whether the specified {@link String} and {@link java.lang.CharSequence} are equal to
     * each other using the {@link java.lang.String#contentEquals(CharSequence)}.
     *
     * @param s  The specified {@link String}.
     * @param cs The specified {@link CharSequence}.
     * @return <code>true</code> if the specified {@link String} and {@link java.lang.CharSequence}
     * are equal to each other, <code>false</code> otherwise.
     */
    public static boolean isContentEqual(String s, CharSequence cs) {
        // Null matches only null. contentEquals compares characters across CharSequence types, so
        // "ab" equals a StringBuilder holding "ab".
        if (s == null) {
            return cs == null;
        }
        return cs == null ? false : s.contentEquals(cs);
    }

    /**
     * Reverse the specified {@link String}.
     *
     * @param s The specified {@link String} to reverse.
     * @return The reversed {@link String}.
     */
    public static String reverse(String s) {
        // A null s throws NullPointerException here. StringBuilder.reverse keeps surrogate pairs
        // in order, so characters outside the BMP survive reversal.
        return new StringBuilder(s).reverse().toString();
    }

    /**
     * Replace all occurrence of the specified {@link String} and replaced it with the replacer.
     *
     * @param s        The specified {@link String}.
     * @param replaced The {@link String} to be replaced.
     * @param replacer The {@link String} to replace.
     * @return The result of all occurrences has been replaced.
     */
    public static String replace(String s, String replaced, String replacer) {
        // An empty replaced must be turned away here: indexOf finds an empty string at every
        // position, so the loop below would never advance. A null replacer also leaves s
        // unchanged.
        if (isNullOrEmpty(s) || isNullOrEmpty(replaced) || replacer == null) {
            return s;
        }
        int index = s.indexOf(replaced, 0);
        if (index == -1) {
            return s;
        }
        int replacedLength = replaced.length();
        // Reserves room for about 16 growing replacements; equal-length or shorter replacers
        // reserve none. Example: s of 10 chars, "a" to "abc": increase 2, capacity 10 + 32 = 42.
        int increase = replacer.length() - replacedLength;
        //noinspection all
        increase = 16 * (increase < 0 ? 0 : increase);
        StringBuilder sb = new StringBuilder(s.length() + increase);
        int position = 0;
        // Scans left to right without overlap: replace("aaa", "aa", "b") gives "ba".
        while (index != -1) {
            sb.append(s.substring(position, index)).append(replacer);
            position = index + replacedLength;
            index = s.indexOf(replaced, position);
        }
        return sb.append(s.substring(position)).toString();
    }

    /**
     * Gets a new String that is a substring of this String. The substring begins at the specified
     * begin and extends to the character at index end - 1. Negative indexes count from the end of
     * the String, and out-of-range indexes are clamped.
     *
     * @param s     The {@link String} to intercept.
     * @param begin The begin index, inclusive
     * @param end   The end index, exclusive.
     * @return The specified substring, or an empty String if begin is greater than end.
     */
    public static String substring(String s, int begin, int end) {
        // Negative indexes count from the end: for "hello", begin -3 becomes 2 and end -1 becomes
        // 4. A null s throws NullPointerException.
        if (end < 0) end += s.length();
        if (begin < 0) begin += s.length();

        if (end > s.length()) end = s.length();

        // Checked before clamping at zero. A range past the end gives "": begin 7, end 9 on
        // "hello" has end cut to 5, and 7 > 5. Begin -10, end 2 on "hello" gives begin -5, which
        // passes here, is clamped to 0 and yields "he".
        if (begin > end) return Strings.EMPTY;

        if (begin < 0) begin = 0;
        if (end < 0) end = 0;

        return s.substring(begin, end);
    }

    /**
     * Get optional string of substring.
     *
     * @param s     String to intercept.
     * @param begin The begin index, inclusive.
     * @param end   The end index, exclusive.
     * @return Optional string of substring.
     * @see #substring(String, int, int)
     */
    public static Optional<String> optSubstring(String s, int begin, int end) {
        // The result equals s when the range covers all of it, e.g. ("abc", 0, 10), and then
        // absent() is returned. Any shorter result, even an empty one from a non-empty s, goes to
        // present(). An empty s always takes the absent branch.
        String substring = substring(s, begin, end);
        return s.equals(substring) ? Optionals.<String>absent() :
                Optionals.present(substring);
    }

    /**
     * Append specified string behind the function input argument.
     *
     * @param toAppended String to append.
     * @return New function for appending.
     */
    public static CompositeFunction<String, String> toAppend(final String toAppended) {

        return new DefaultFunction<String, String>() {

            @Override
            protected String applyValue(String s) {
                // String concatenation turns null into "null", so a null input or a null
                // toAppended adds those four letters.
                return s + toAppended;
            }
        };
    }
}
