/*
 * Holds a property table and reads the debug flag from it once, at construction. Editor collects
 * property values in a map; apply() builds a Configuration from them, stores it as the last
 * applied one and drops the shared editor, so the next edit() starts from an empty map. The
 * process-wide value behind debug() lives in Holder and is fixed the first time Holder is touched.
 */
package com.hikvision;

import android.support.v4.util.ArrayMap;

import com.hikvision.config.GlobalProperty;
import com.hikvision.config.PropertyTable;

import java.util.Map;

public final class Configuration {

    private final PropertyTable mTable;
    private final boolean mDebug;

    public Configuration(PropertyTable table) {
        mTable = table;
        // The cast and unboxing fail if the stored value is not a non-null Boolean.
        mDebug = (Boolean) mTable.require(GlobalProperty.of(Property.DEBUG));
    }

    public PropertyTable export() {
        return mTable;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public enum Property {
        DEBUG(false);
        private final Object mDefaultValue;

        Property(Object value) {
            mDefaultValue = value;
        }

        public Object defaultValue() {
            return mDefaultValue;
        }
    }

    public static final class Editor {

        /**
         * Shared editor returned by edit(); apply() sets it to null and instance() creates a new
         * one on the next edit().
         */
        private static Editor sEditor = new Editor();

        private static Configuration sApplied;

        private final Map<GlobalProperty, Object> mMap = new ArrayMap<>();

        Editor() { }

        private static Editor instance() {
            if (sEditor == null) {
                sEditor = new Editor();
            }
            return sEditor;
        }

        public Editor debug(boolean debug) {
            mMap.put(GlobalProperty.of(Property.DEBUG), debug);
            return this;
        }

        /**
         * The check reads the static shared editor, not this instance: once apply() has run, every
         * apply() throws until edit() creates a new shared editor.
         */
        public Configuration apply() {
            if (sEditor == null) {
                throw new IllegalStateException("");
            }
            sEditor = null;
            return sApplied = new Configuration(PropertyTable.of(mMap));
        }
    }

    private interface Holder {
        /**
         * Built once, on the first debug() call, from the last applied configuration, or else from
         * whatever the shared editor holds at that moment; edits made after that never reach it.
         */
        Configuration INSTANCE = Editor.sApplied != null ? Editor.sApplied : Editor.instance().apply();
    }

    private static Configuration instance() {
        return Holder.INSTANCE;
    }

    public static boolean debug() {
        return instance().isDebug();
    }

    public static Editor edit() {
        return Editor.instance();
    }
}
