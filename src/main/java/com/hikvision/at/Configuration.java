/*
 * Keeps a process-wide debug flag backed by a PropertyTable. The Editor gathers GlobalProperty
 * values in a map, and apply turns that map into a table and a Configuration. The static debug()
 * reads one instance that Holder builds on first use from the shared Editor, so values set through
 * edit() must be in place before that first call.
 */
package com.hikvision.at;

import android.support.v4.util.ArrayMap;

import com.hikvision.config.GlobalProperty;
import com.hikvision.config.PropertyTable;

import java.util.Map;

public final class Configuration {

    private final boolean mDebug;
    private final PropertyTable mTable;

    public enum Property {

        DEBUG(false);

        private final Object mDefaultValue;

        Property(Object defaultValue) {
            mDefaultValue = defaultValue;
        }

        public Object defaultValue() {
            return mDefaultValue;
        }
    }

    public static final class Editor {

        private static Editor sEditor = new Editor();

        private final Map<GlobalProperty, Object> mMap = new ArrayMap<>();

        Editor() {
        }

        /**
         * Throws when the shared editor has already been cleared, then clears it and builds the
         * table from this editor's own map.
         */
        public Configuration apply() {
            if (sEditor == null) {
                throw new IllegalStateException("");
            }
            sEditor = null;
            return new Configuration(PropertyTable.of(mMap));
        }

        public Editor debug(boolean debug) {
            mMap.put(GlobalProperty.of(Property.DEBUG), debug);
            return this;
        }

        private static Editor instance() {
            if (sEditor == null) {
                sEditor = new Editor();
            }
            return sEditor;
        }

    }

    public Configuration(PropertyTable table) {
        mTable = table;
        // Reads DEBUG through require and casts it to Boolean, the type that Editor.debug stores.
        mDebug = (Boolean) table.require(GlobalProperty.of(Property.DEBUG));
    }

    public PropertyTable export() {
        return mTable;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public static boolean debug() {
        return instance().isDebug();
    }

    public static Editor edit() {
        return Editor.instance();
    }

    private interface Holder {

        Configuration INSTANCE = Editor.instance().apply();

    }

    private static Configuration instance() {
        return Holder.INSTANCE;
    }

}
