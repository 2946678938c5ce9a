package com.hikvision.util;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.function.Supplier;

/**
 * 用于处理异常的工具类。此类不可变。无法继承此类或创建此类的实例。
 */
public final class Exceptions {

    /**
     * 此工具类无法创建实例。
     */
    private Exceptions() throws UnsupportedInstantiationException {
        // Throwing here blocks instantiation, even when the private constructor is reached through
        // reflection.
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * 返回异常的向上转型结果。如果此异常实例是<code>RuntimeException</code>，则直接返回该异常，否则将其包装为
     * <code>RuntimeException</code>。
     *
     * @param exception 要进行向上转型的异常。
     * @return 异常的向上转型结果。
     */
    public static RuntimeException runtimeExceptionOf(Exception exception) {
        // Unchecked exceptions pass through unchanged, so callers can still catch their concrete
        // type. Checked ones are wrapped as the cause. A null argument yields a new
        // RuntimeException with a null cause.
        return exception instanceof RuntimeException ? (RuntimeException) exception : new RuntimeException(exception);
    }

    /**
     * 转换 <code>NullPointerException</code> 构造器为提供器接口。
     *
     * @param message 用于 <code>NullPointerException</code> 构造器的消息。
     * @return 用于提供构造好了的 <code>NullPointerException</code> 实例的提供器。
     */
    public static Supplier<NullPointerException> toSupplyNullPointerException(final String message) {
        // This factory does not check message for null, so a null message reaches the exception as
        // it is.
        return new Supplier<NullPointerException>() {
            @Override
            public NullPointerException get() {
                return new NullPointerException(message);
            }
        };
    }

    /**
     * 转换 <code>UnsupportedOperationException</code> 构造器为提供器接口。
     *
     * @param message 用于 <code>UnsupportedOperationException</code> 构造器的消息。
     * @return 用于提供构造好了的 <code>UnsupportedOperationException</code> 实例的提供器。
     */
    public static Supplier<UnsupportedOperationException> toSupplyUnsupportedOperationException(final String message) {
        // A null message fails when the supplier is created, not later when it is called.
        Objects.requireNonNull(message);

        return new Supplier<UnsupportedOperationException>() {
            @Override
            public UnsupportedOperationException get() {
                return new UnsupportedOperationException(message);
            }
        };
    }

    /**
     * 转换 <code>IllegalArgumentException</code> 构造器为提供器接口。
     *
     * @param message 用于 <code>IllegalArgumentException</code> 构造器的消息。
     * @return 用于提供构造好了的 <code>IllegalArgumentException</code> 实例的提供器。
     */
    public static Supplier<IllegalArgumentException> toSupplyIllegalArgumentException(final String message) {
        Objects.requireNonNull(message);

        return new Supplier<IllegalArgumentException>() {
            @Override
            public IllegalArgumentException get() {
                return new IllegalArgumentException(message);
            }
        };
    }

    /**
     * 转换 <code>IllegalStateException</code> 构造器为提供器接口。
     *
     * @param message 用于 <code>IllegalStateException</code> 构造器的消息。
     * @return 用于提供构造好了的 <code>IllegalStateException</code> 实例的提供器。
     */
    public static Supplier<IllegalStateException> toSupplyIllegalStateException(final String message) {
        return new Supplier<IllegalStateException>() {
            @Override
            public IllegalStateException get() {
                return new IllegalStateException(message);
            }
        };
    }

    /**
     * 将异常消息转换为合适的消息。通常，异常消息过长会占用太多文字，此方法可用来避免构造这种长的异常消息。
     *
     * @param string 本应作为异常消息的字符串。
     * @return 适用于作为异常消息的等效字符串。
     */
    public static String suitableMessage(String string) {
        // The cut applies only when optSubstring yields a value; otherwise the input comes back
        // unchanged. A present substring over 0..300 plus "..." gives 303 characters.
        return Strings.optSubstring(string, 0, 300).map(Strings.toAppend("...")).or(string);
    }
}
