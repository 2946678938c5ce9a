package com.hikvision.math;

import com.hikvision.lang.UnsupportedInstantiationException;

/**
 * The class {@code Math} contains methods for performing basic numeric operations such as
 * comparison, absolute value, exact arithmetic, floor division and floor modulo.
 *
 */
public abstract class Math {

    /**
     * Private and throwing, so this abstract class has no subclasses outside itself and never an
     * instance.
     */
    private Math() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * Returns {@code true} if the specified double values are equal, {@code false} otherwise.
     *
     * <p> This method treats {@code -0.0} and {@code 0.0} as equal, and, unlike
     * {@code d1 == d2}, considers {@code NaN} equal to {@code NaN}.
     *
     * @param d1  the one double value to be compared.
     * @param d2  the other double value to be compared.
     *
     * @return    {@code true} if the specified double values are equal, {@code false}
     *            otherwise.
     *
     */
    public static boolean isEqual(double d1, double d2) {
        // Double.compare orders -0.0 below 0.0 and counts NaN equal to NaN; normalizing first
        // leaves only the NaN rule, so isEqual(-0.0, 0.0) is true.
        return Double.compare(normal(d1), normal(d2)) == 0;
    }

    /**
     * Returns the smaller of two {@code int} values. That is, the result the argument
     * closer to the value of {@code Integer.MIN_VALUE}.
     *
     * @param a  an argument.
     * @param b  another argument.
     *
     * @return   the smaller of {@code a} and {@code b}.
     *
     */
    public static int min(int a, int b) {
        // Fully qualified because this class shadows java.lang.Math inside the package; an
        // unqualified call would recurse into this method.
        return java.lang.Math.min(a, b);
    }

    /**
     * Returns the absolute value of an {@code int} value.
     *
     * @param a  the argument of which an absolute value is to be determined.
     *
     * @return   the absolute value of the argument.
     *
     */
    public static int abs(int a) {
        return java.lang.Math.abs(a);
    }

    /**
     * Returns the absolute value of a {@code double} value.
     *
     * @param a  the argument of which an absolute value is to be determined.
     *
     * @return   the absolute value of the argument.
     *
     */
    public static double abs(double a) {
        return java.lang.Math.abs(a);
    }

    /**
     * Returns the sum of its arguments, throwing an exception if the result overflows an
     * {@code int}.
     *
     * @param a  the first value.
     * @param b  the second value.
     *
     * @return   the result.
     *
     * @throws   ArithmeticException  if the result overflows an {@code int}.
     *
     */
    public static int addExact(int a, int b) {
        // Example: Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE; a ^ r and b ^ r are both
        // negative, so the check throws.
        int r = a + b;
        // Overflow iff both arguments have the opposite sign of the result
        if (((a ^ r) & (b ^ r)) < 0) {
            throw new ArithmeticException("integer overflow");
        }
        return r;
    }

    /**
     * Returns the sum of its arguments, throwing an exception if the result overflows a
     * {@code long}.
     *
     * @param a  the first value.
     * @param b  the second value.
     *
     * @return   the result.
     *
     * @throws   ArithmeticException  if the result overflows a {@code long}.
     *
     */
    public static long addExact(long a, long b) {
        long r = a + b;
        // Overflow iff both arguments have the opposite sign of the result
        if (((a ^ r) & (b ^ r)) < 0) {
            throw new ArithmeticException("long overflow");
        }
        return r;
    }

    /**
     * Returns the difference of two values, throwing an exception if the result overflows
     * an {@code int}.
     *
     * @param a  the first value.
     * @param b  the second value.
     *
     * @return   the result.
     *
     * @throws   ArithmeticException  if the result overflows an {@code int}.
     *
     */
    public static int subtractExact(int a, int b) {
        // Example: Integer.MIN_VALUE - 1 wraps to Integer.MAX_VALUE, which flips the sign of a
        // while a and b differ in sign, so the check throws.
        int r = a - b;
        // Overflow iff the arguments have different signs and
        // the sign of the result is different than the sign of a
        if (((a ^ r) & (b ^ a)) < 0) {
            throw new ArithmeticException("integer overflow");
        }
        return r;
    }

    /**
     * Returns the difference of two values, throwing an exception if the result overflows
     * a {@code long}.
     *
     * @param a  the first value.
     * @param b  the second value.
     *
     * @return   the result.
     *
     * @throws   ArithmeticException  if the result overflows a {@code long}.
     *
     */
    public static long subtractExact(long a, long b) {
        long r = a - b;
        // Overflow iff the arguments have different signs and
        // the sign of the result is different than the sign of a
        if (((a ^ r) & (b ^ a)) < 0) {
            throw new ArithmeticException("long overflow");
        }
        return r;
    }

    /**
     * Returns the product of the arguments, throwing an exception if the result overflows an
     * {@code int}.
     *
     * @param a  the first value.
     * @param b  the second value.
     *
     * @return   the result.
     *
     * @throws   ArithmeticException  if the result overflows an {@code int}.
     *
     */
    public static int multiplyExact(int a, int b) {
        // Both operands are widened first, so the product is exact: any two int values multiply
        // within long range.
        long r = (long) a * (long) b;
        // Check for lossless casting to int
        if ((int) r != r) {
            throw new ArithmeticException("integer overflow");
        }
        return (int) r;
    }

    /**
     * Returns the product of the arguments, throwing an exception if the result overflows a
     * {@code long}.
     *
     * @param a  the first value.
     * @param b  the second value.
     *
     * @return   the result.
     *
     * @throws   ArithmeticException  if the result overflows a {@code long}.
     *
     */
    public static long multiplyExact(long a, long b) {
        long r = a * b;
        // If both magnitudes are below 2^31 the product stays below 2^62 and cannot overflow, so
        // the division check is skipped. java.lang.Math.abs(Long.MIN_VALUE) stays negative, which
        // sets the high bits and forces the check.
        long ax = java.lang.Math.abs(a);
        long ay = java.lang.Math.abs(b);
        if (((ax | ay) >>> 31 != 0)) {
            // Some bits greater than 2^31 that might cause overflow
            // Check the result using the divide operator
            // and check for the special case of Long.MIN_VALUE * -1
            if (((b != 0) && (r / b != a)) || (a == Long.MIN_VALUE && b == -1)) {
                throw new ArithmeticException("long overflow");
            }
        }
        return r;
    }

    /**
     * Returns the largest (closest to positive infinity) {@code double} value that is less than or
     * equal to the argument and is equal to a mathematical integer.
     *
     * @param a  a value.
     *
     * @return   the largest (closest to positive infinity) floating-point value that less than or
     *           equal to the argument and is equal to a mathematical integer.
     *
     */
    public static double floor(double a) {
        return java.lang.Math.floor(a);
    }

    /**
     * Returns the largest (closest to positive infinity) {@code int} value that is less than or
     * equal to the algebraic quotient.
     *
     * <p> The special case of division by zero results in an
     * {@code ArithmeticException}, and the special case of {@code Integer.MIN_VALUE}
     * divided by {@code -1} returns {@code Integer.MIN_VALUE}.
     *
     * @param  a                       the dividend.
     * @param  b                       the divisor.
     *
     * @return                         the largest (closest to positive infinity) {@code int} value
     *                                 that is less than or equal to the algebraic quotient.
     *
     * @throws ArithmeticException     if the divisor is {@code 0}.
     *
     */
    public static int floorDiv(int a, int b) {
        // Java division truncates toward zero; when the signs differ and there is a remainder, one
        // is subtracted to round toward negative infinity. Example: for floorDiv(-7, 2), -7 / 2 is
        // -3 and 2 * -3 is -6, not -7, so the result is -4. A divisor of 0 throws here.
        int quo = a / b;
        if ((a ^ b) < 0 && (b * quo != a)) {
            --quo;
        }
        return quo;
    }

    /**
     * Returns the largest (closest to positive infinity) {@code long} value that is less than or
     * equal to the algebraic quotient.
     *
     * <p> The special case of division by zero results in an
     * {@code ArithmeticException}, and the special case of {@code Long.MIN_VALUE}
     * divided by {@code -1} returns {@code Long.MIN_VALUE}.
     *
     * @param  a                   the dividend.
     * @param  b                   the divisor.
     *
     * @return                     the largest (closest to positive infinity) {@code long} value
     *                             that is less than or equal to the algebraic quotient.
     *
     * @throws ArithmeticException if the divisor is {@code 0}.
     *
     */
    public static long floorDiv(long a, long b) {
        // Same rounding as the int version: floorDiv(-7L, 2L) is -4.
        long quo = a / b;
        if ((a ^ b) < 0 && (b * quo != a)) {
            --quo;
        }
        return quo;
    }

    /**
     * Returns the floor modulo, the result has the same sign as the divisor and the
     * absolute value of the result is always less than the absolute value of the divisor.
     *
     * @param a  the dividend.
     * @param b  the divisor.
     *
     * @return   the floor modulo.
     *
     */
    public static int floorMod(int a, int b) {
        // Example: floorMod(-7, 2) is -7 - (-4 * 2) = 1, where -7 % 2 would give -1; a divisor of
        // 0 throws from floorDiv.
        return a - floorDiv(a, b) * b;
    }

    /**
     * Returns the floor modulo, the result has the same sign as the divisor and the
     * absolute value of the result is always less than the absolute value of the divisor.
     *
     * @param a  the dividend.
     * @param b  the divisor.
     *
     * @return   the floor modulo.
     *
     */
    public static long floorMod(long a, long b) {
        return a - floorDiv(a, b) * b;
    }

    /**
     * Returns {@code 0.0} for {@code -0.0}, otherwise the argument itself.
     *
     */
    public static double normal(double d) {
        // The test also holds for 0.0, since == treats both zeros as equal; either way the result
        // is positive zero, and NaN is returned unchanged.
        if (d == -0.0) {
            d = 0.0;
        }
        return d;
    }

}
