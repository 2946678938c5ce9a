/*
 * Holds global flags that are collected on a one-shot Editor and frozen on first read. The first
 * call to getInstance or debug loads Holder, whose initializer calls Editor.generate. That copies
 * the Editor's values into a new Configuration and drops the Editor, so any later edit() throws
 * IllegalStateException. All edits must therefore happen before the first read.
 */
package com.hikvision.app;

final class Configuration {

    private final boolean mDebug;

    private Configuration(Editor editor) {
        mDebug = editor.mDebug;
    }

    public static Configuration getInstance() {
        return Holder.INSTANCE;
    }

    public static Editor edit() {
        return Editor.getInstance();
    }

    public static boolean debug() {
        return getInstance().mDebug;
    }

    public final static class Editor {

        private static Editor sInstance = new Editor();

        private boolean mDebug = false;

        Editor() {
        }

        public Editor debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        static Editor getInstance() {
            if (sInstance == null) {
                throw new IllegalStateException("Edition of " + Configuration.class + " is completed.");
            }
            return sInstance;
        }

        static Configuration generate() {
            Configuration instance = new Configuration(getInstance());
            sInstance = null;
            return instance;
        }

    }

    private interface Holder {
        Configuration INSTANCE = Editor.generate();
    }

}
