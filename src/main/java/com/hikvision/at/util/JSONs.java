/*
 * Wraps fastjson JSONObject and JSONArray access in two conventions: get* readers pass the value
 * through Objects.requireNonNull, while opt* readers wrap whatever fastjson returns, which may be
 * null, with Optionals.optional. The remaining factories build JSONArrays from collections, or
 * return CompositeFunction and Predicate objects that parse, read or convert JSON so they can be
 * chained with other functions. Every member is static and none keeps shared state.
 */
package com.hikvision.at.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Predicate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSONs
 *
 * A helper class to process JSON.
 */
public final class JSONs {


    /**
     * Because the constructor throws, even a reflective call produces no instance.
     */
    private JSONs() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass()
                + " cannot be instantiated.");
    }

    /**
     * fastjson's getLong returns null both for an absent key and for a JSON null, so the Optional
     * cannot tell those two cases apart.
     */
    public static Optional<Long> optLong(JSONObject json, String key) {
        return Optionals.optional(json.getLong(key));
    }

    /**
     * The check runs before intValue(), so an absent key fails in requireNonNull rather than
     * during unboxing.
     */
    public static int getIntValue(JSONObject json, String key) {
        return Objects.requireNonNull(json.getInteger(key))
                .intValue();
    }

    public static Optional<Integer> optInteger(JSONObject json, String key) {
        return Optionals.optional(json.getInteger(key));
    }

    public static boolean getBooleanValue(JSONObject json, String key) {
        return Objects.requireNonNull(json.getBoolean(key))
                .booleanValue();
    }

    public static double getDoubleValue(JSONObject json, String key) {
        return Objects.requireNonNull(json.getDouble(key))
                .doubleValue();
    }

    public static Optional<Double> optDouble(JSONObject json, String key) {
        return Optionals.optional(json.getDouble(key));
    }

    public static long getLongValue(JSONObject json, String key) {
        return Objects.requireNonNull(json.getLong(key))
                .longValue();
    }

    /**
     * fastjson's getString converts a non-string value with toString, so a number 12 stored under
     * the key comes back as "12". Only an absent or null value fails the check.
     */
    public static String getString(JSONObject json, String key) {
        return Objects.requireNonNull(json.getString(key));
    }

    public static Optional<String> optString(JSONObject json, String key) {
        return Optionals.optional(json.getString(key));
    }

    public static BigDecimal getBigDecimal(JSONObject json, String key) {
        return Objects.requireNonNull(json.getBigDecimal(key));
    }

    public static Optional<BigDecimal> optBigDecimal(JSONObject json, String key) {
        return Optionals.optional(json.getBigDecimal(key));
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return Objects.requireNonNull(json.getJSONObject(key));
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return Objects.requireNonNull(json.getJSONArray(key));
    }

    public static Optional<JSONObject> optJSONObject(JSONObject json, String key) {
        return Optionals.optional(json.getJSONObject(key));
    }

    public static Optional<JSONArray> optJSONArray(JSONObject json, String key) {
        return Optionals.optional(json.getJSONArray(key));
    }

    public static Optional<JSONObject> optJSONObject(JSONArray jsonArray, int index) {
        return Optionals.optional(jsonArray.getJSONObject(index));
    }

    /**
     * Factory JSONArray from java.lang.Number.
     *
     * @param numbers The numbers to put into the array.
     *
     * @return A JSONArray containing the numbers.
     */
    public static JSONArray jsonArrayOfNumbers(Collection<? extends Number> numbers) {
        // Only the collection itself must be non-null; its elements are added as they are, so a
        // null Number becomes a JSON null entry.
        Objects.requireNonNull(numbers, "numbers");
        int size = numbers.size();
        // The array is presized to the collection size, and entries follow the collection's
        // iteration order.
        final JSONArray jsonArray = new JSONArray(size);
        for (Number n : numbers) {
            jsonArray.add(n);
        }
        return jsonArray;
    }

    public static JSONArray jsonArrayOfStrings(Collection<String> strings) {
        Objects.requireNonNull(strings, "strings");
        int size = strings.size();
        final JSONArray jsonArray = new JSONArray(size);
        for (String str : strings) {
            jsonArray.add(str);
        }
        return jsonArray;
    }

    public static <E> JSONArray jsonArrayOf(Collection<E> collection, Function<? super E , ?> f) {
        Objects.requireNonNull(collection, "collection");
        Objects.requireNonNull(f, "function");
        int size = collection.size();
        final JSONArray jsonArray = new JSONArray(size);
        for (E phrase : collection) {
            // Each element goes through Optionals.optional(...).map(f).orNull(). The array
            // therefore gets exactly one entry per element, in iteration order, and an absent
            // result is stored as null rather than skipped.
            jsonArray.add(Optionals.optional(phrase).map(f).orNull());
        }
        return jsonArray;
    }

    public static CompositeFunction<String, JSONObject> toParseJSONObjectFromString(){
        return new DefaultFunction<String, JSONObject>() {
            // This function overrides apply itself rather than applyValue, so a null string is
            // answered with null here before any parsing. A malformed string makes
            // JSONObject.parseObject throw.
            @Override
            public JSONObject apply(String jsonStr) {
                return jsonStr == null? null: JSONObject.parseObject(jsonStr);
            }
        };
    }

    /**
     * This is a plain alias: it returns exactly what toAsTypedList builds for the same caster.
     */
    @Deprecated
    public static <E> CompositeFunction<JSONArray , List<E>> toParseTypedListFromArray(final Function<? super JSONObject, ? extends E> caster) {
        return toAsTypedList(caster);
    }

    public static <E> CompositeFunction<JSONArray , List<E>> toAsTypedList(final Function<? super JSONObject, ? extends E> caster) {
        return new DefaultFunction<JSONArray, List<E>>() {
            @Override
            public List<E> apply(JSONArray jsonArray) {
                // A null array maps to null, not to an empty list, so callers can tell a missing
                // array from an empty one.
                if (jsonArray == null) return null;
                int size = jsonArray.size();
                List<E> resultList = new ArrayList<>(size);
                for (int i = 0; i < size; ++i ) {
                    // Element i of the result comes from index i of the array, and a slot that
                    // yields nothing is stored as null. The list size therefore always equals
                    // jsonArray.size(), and positions line up with the source.
                    resultList.add(optJSONObject(jsonArray, i).map(caster).orNull());
                }
                return resultList;
            }
        };
    }

    /**
     * Returns a {@link CompositeFunction} convert a value {@code jsonArray} to a {@code List<String>}.
     *
     * @return a function converts a JSONArray given to a List with strings.
     *
     * @see JSONArray#getString(int)
     */
    public static CompositeFunction<JSONArray, List<String>> toAsStringList() {
        return new DefaultFunction<JSONArray, List<String>>() {
            @Override
            public List<String> apply(JSONArray jsonArray) {
                if (jsonArray == null) return null;
                int size = jsonArray.size();
                List<String> resultList = new ArrayList<>(size);
                for (int i = 0; i < size; ++i) {
                    // getString converts each element with toString, so numbers become their text
                    // form and JSON nulls become null entries.
                    resultList.add(jsonArray.getString(i));
                }
                return resultList;
            }
        };
    }

    public static Predicate<JSONObject> ifContainsKey(final String key) {
        return new Predicate<JSONObject>() {

            @Override
            public boolean test(JSONObject json) {
                // A null object fails the test instead of throwing. containsKey checks only that
                // the key is present, so a key mapped to null still passes.
                return json != null && json.containsKey(key);
            }
        };
    }

    /**
     * Return a {@link CompositeFunction} calls {@code json.getInteger(key)}.
     *
     * @param key The key of the value.
     *
     * @return A function reading the integer of the key.
     */
    public static CompositeFunction<JSONObject, Integer> toGetInteger(final String key) {

        return new DefaultFunction<JSONObject, Integer>() {
            @Override
            protected Integer applyValue(JSONObject json) {
                // getInteger returns null when the key is absent, so the function yields null in
                // that case.
                return json.getInteger(key);
            }
        };
    }

    public static CompositeFunction<JSONArray, JSONObject> toGetJSONObject(final int index) {

        return new DefaultFunction<JSONArray, JSONObject>() {

            @Override
            protected JSONObject applyValue(JSONArray array) {
                // Only the upper bound is checked. For a two-element array, index 2 gives null and
                // index 1 returns the second element, while a negative index still reaches
                // getJSONObject.
                return index < array.size() ? array.getJSONObject(index) : null;
            }
        };
    }

    public static CompositeFunction<JSONArray, String> toGetString(final int index) {

        return new DefaultFunction<JSONArray, String>() {

            @Override
            protected String applyValue(JSONArray array) {
                // No bounds check is made here, unlike toGetJSONObject, so an index past the end
                // is passed straight to getString.
                return array.getString(index);
            }
        };
    }
}
