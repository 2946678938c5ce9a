/*
 * A typed key for entries of a global property table, with check as the place where a candidate
 * value is validated. The private constructor leaves only nested classes able to extend it, so
 * SimpleProperty is the only kind of key. of builds a key from an enum constant's name with type
 * Object. Two keys are equal when both name and type match, so constants with the same name from
 * different enums give equal keys.
 */
package com.hikvision.config;

import com.hikvision.util.Condition;
import com.hikvision.util.Objects;

/**
 * 全局属性
 * <br/> 该类不可以被继承，否则无法验证类型安全
 */
// Prevent from being inherited, otherwise type-safe is not guaranteed.
public abstract class GlobalProperty {

    private GlobalProperty() {}

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static GlobalProperty of(Enum<?> anEnum) {
        // Because the type is Object.class, check accepts any non-null value for keys built here.
        return new SimpleProperty(anEnum.name(), Object.class);
    }

    abstract void check(Object value) throws Exception;

    private static final class SimpleProperty extends GlobalProperty {

        private final String mName;
        private final Class<?> mType;

        private SimpleProperty(String name, Class<?> type) {
            this.mName = name;
            this.mType = type;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof SimpleProperty) {
                SimpleProperty property = (SimpleProperty)o;
                return mName.equals(property.mName) && mType.equals(property.mType);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal keys land in the same
            // HashMap bucket.
            return Objects.hash(mName,mType);
        }

        @Override
        public void check(Object value) throws Exception {
            // Null is rejected first with its own message. isInstance would also fail for null,
            // but with a less specific error.
            if (null == value) {
                throw new NullPointerException("Value for " + this + " should not be a null value.");
            }
            Condition ifAssignable = Condition.of(mType.isInstance(value));
            if (ifAssignable.isInvalid()) {
                throw new IllegalArgumentException("Expected type of " + this
                        + " is " + mType + ",but it is " + value.getClass());
            }
        }
    }



}
