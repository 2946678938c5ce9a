package com.hikvision.at.util;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * JsonCaster
 * <p>
 * An interface who obtains JSONObject from the instance of object castable.
 */
public interface JsonCaster {

    /**
     * Get the JSONObject from one entity inherits this interface.
     *
     * @return An instance of JSONObject.
     */
    JSONObject asJSONObject();

    interface Creator<T> {
        T createFrom(JSONObject source);
    }

    abstract class DefaultCreator<T> implements Creator<T>{
        public CompositeFunction<JSONObject, T> asFunction() {
            // Each call builds a new function object that forwards to createFrom.
            return new DefaultFunction<JSONObject, T>() {
                @Override
                protected T applyValue(JSONObject source) {
                    return createFrom(source);
                }
            };
        }
    }
}
