package com.hikvision.lang;

import com.hikvision.util.Condition;

/**
 * A helper class for {@code Comparable} to use easier.
 *
 * @param <T> The type to be compared.
 */
@SuppressWarnings("WeakerAccess")
public final class Comparison<T extends /*@NonNull*/ Comparable<T>> {

    /**
     * The maker is always the left side of compareTo and the take is the right side.
     */
    private final /*@NonNull*/ T mMaker;

    private Comparison(/*@NonNull*/ T maker) {
        mMaker = maker;
    }

    /**
     * Whether the maker is less than the take.
     *
     * @param take A {@code Comparable}.
     *
     * @return A {@code boolean} value whose result is {@code maker.compareTo(take) < 0}.
     */
    public boolean isLessThan(/*@NonNull*/ T take) {
        // Only the sign of maker.compareTo(take) is used, through Result.
        return Result.of(mMaker, take).isNegative();
    }

    /**
     * Whether the maker is equal to the take.
     *
     * @param take A {@code Comparable}.
     *
     * @return A {@code boolean} value whose result is {@code maker.compareTo(take) == 0}.
     */
    public boolean isEqualTo(/*@NonNull*/ T take) {
        return Result.of(mMaker, take).isEqual();
    }

    /**
     * Whether the maker is not equal to the take.
     *
     * @param take A {@code Comparable}.
     *
     * @return A {@code boolean} value whose result is <pre><code>
     * maker.compareTo(take) != 0</code></pre>.
     */
    public boolean isNotEqual(/*@NonNull*/ T take) {
        // Negation of isEqualTo, so this depends on compareTo, not equals(). For a type whose
        // compareTo disagrees with equals, the two answers can differ.
        return Condition.of(isEqualTo(take)).isInvalid();
    }

    /**
     * Whether the maker is greater than the take.
     *
     * @param take A {@code Comparable}.
     *
     * @return A {@code boolean} value whose result is {@code maker.compareTo(take) > 0}.
     */
    public boolean isGreaterThan(/*@NonNull*/ T take) {
        return Result.of(mMaker, take).isPositive();
    }

    /**
     * Whether the maker is not less than the take.
     *
     * @param take A {@code Comparable}.
     *
     * @return A {@code boolean} value whose result is {@code maker.compareTo(take) >= 0}.
     */
    public boolean isNotLessThan(/*@NonNull*/ T take) {
        return Result.of(mMaker, take).isPositiveOrEqual();
    }

    /**
     * Whether the maker is not greater than the take.
     *
     * @param take A {@code Comparable}.
     *
     * @return A {@code boolean} value whose result is {@code maker.compareTo(take) <= 0}.
     */
    public boolean isNotGreaterThan(/*@NonNull*/ T take) {
        return Result.of(mMaker, take).isNegativeOrEqual();
    }

    /**
     * No null check here; a null maker fails with NullPointerException on its first comparison.
     */
    public static <T extends /*@NonNull*/ Comparable<T>>
    Comparison<T> of(/*@NonNull*/ T maker) {
        return new Comparison<>(maker);
    }

    /**
     * A quick and easy way to provide a {@code Comparison} to a certain object may need to compare.
     *
     * @param <T> The type to be compared.
     */
    public interface Maker<T extends /*@NonNull*/ Comparable<T>> {

        /**
         * Returns a new {@code Comparison} instance.
         *
         * @return A new {@code Comparison} instance which bind to this.
         */
        /*@NonNull*/ Comparison<T> makeComparison();

    }

    /**
     * The sign of a comparison between a maker and a take.
     */
    enum Result {

        /**
         * The result of {@code maker < take}.
         */
        NEGATIVE {

            // NEGATIVE overrides only the predicates it satisfies; the rest return the base-class
            // false.
            @Override
            public boolean isNegative() {
                return true;
            }

            @Override
            public boolean isNegativeOrEqual() {
                return true;
            }
        },

        /**
         * The result of {@code maker == take}.
         */
        EQUAL {

            @Override
            public boolean isEqual() {
                return true;
            }

            // EQUAL is the only constant that satisfies both the "or equal" predicates.
            @Override
            public boolean isNegativeOrEqual() {
                return true;
            }

            @Override
            public boolean isPositiveOrEqual() {
                return true;
            }
        },

        /**
         * The result of {@code maker > take}.
         */
        POSITIVE {

            @Override
            public boolean isPositive() {
                return true;
            }

            @Override
            public boolean isPositiveOrEqual() {
                return true;
            }
        };

        /**
         * Compare takes against a given maker.
         *
         * @param maker The Maker. To compare to.
         * @param take  The Take to compare.
         * @param <T>   The type of the parameters.
         *
         * @return A {@code Result}.
         */
        public static /*@NonNull*/ <T extends /*@NonNull*/ Comparable<T>> Result of(
                /*@NonNull*/ T maker, /*@NonNull*/ T take) {
            // Any negative or positive magnitude counts the same, so a compareTo that returns -7
            // gives NEGATIVE, just as -1 does.
            int res = maker.compareTo(take);
            if (res < 0) {
                return NEGATIVE;
            }
            if (res > 0) {
                return POSITIVE;
            }
            return EQUAL;
        }

        /**
         * Each constant overrides only the predicates that hold for it, so every predicate
         * defaults to false here.
         */
        public boolean isNegative() {
            return false;
        }

        public boolean isEqual() {
            return false;
        }

        public boolean isPositive() {
            return false;
        }

        public boolean isNegativeOrEqual() {
            return false;
        }

        public boolean isPositiveOrEqual() {
            return false;
        }

    }

}
