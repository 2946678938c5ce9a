/*
 * Holds the settings for reaching the server: a debug flag, the server URL, connect and read
 * timeouts, and the Connector that turns a ResourceContract into an Accessor. Callers fill the one
 * shared Editor returned by edit(). The first call to getInstance, apply or any static getter
 * builds the single Configuration through Holder. Building clears the shared editor, so later
 * edit() calls throw IllegalStateException and the settings can no longer change. Consumers
 * registered on the editor run once, right after the fields are set.
 */
package com.hikvision.at.contract;

import com.hikvision.at.idea.Url;
import com.hikvision.time.Duration;
import com.hikvision.util.Exceptions;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;
import com.hikvision.util.accessor.Accessor;
import com.hikvision.util.function.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class Configuration {

    private final static boolean DEFAULT_DEBUG = false;

    private final static Duration DEFAULT_TIMEOUT = Duration.ofSeconds(30);

    /**
     * Used when no connector is set: it sends the contract's request through Contracts and parses
     * the body with the contract's own parser.
     */
    private final static Connector DEFAULT_CONNECTOR = new Connector() {
        @Override
        public <T> Accessor<T> connect(ResourceContract<T> contract) {
            return Contracts.typedResultAccessorOf(contract.getHttpRequest(), contract.getResultParser());
        }
    };
    private final boolean mDebug;
    private final Url mServerUrl;
    private final Duration mConnectTimeout;
    private final Duration mReadTimeout;
    private final Connector mConnector;

    private Configuration(Editor editor) {
        mDebug = Optionals.optional(editor.mDebug).or(DEFAULT_DEBUG);
        // The server URL has no default, so building without it throws IllegalArgumentException.
        mServerUrl = Optionals.optional(editor.mServerUrl).orThrowFrom(Exceptions.toSupplyIllegalArgumentException("Server url has not been configured."));
        mConnectTimeout = Optionals.optional(editor.mConnectTimeout).or(DEFAULT_TIMEOUT);
        mReadTimeout = Optionals.optional(editor.mReadTimeout).or(DEFAULT_TIMEOUT);
        mConnector = Optionals.optional(editor.mConnector).or(DEFAULT_CONNECTOR);
        // Runs after every field is assigned, so each consumer sees the final values.
        // Holder.INSTANCE is still unset while consumers run, so they should use the argument they
        // receive.
        for (Consumer<Configuration> consumer : editor.mConsumers) {
            consumer.accept(this);
        }
    }

    public boolean isDebug() {
        return mDebug;
    }

    public Url getServerUrl() {
        return mServerUrl;
    }

    public Duration getConnectTimeout() {
        return mConnectTimeout;
    }

    public Duration getReadTimeout() {
        return mReadTimeout;
    }

    public Connector getConnector() {
        return mConnector;
    }

    public static final class Editor {

        private static Editor sInstance = new Editor();
        private final List<Consumer<Configuration>> mConsumers = new ArrayList<>();
        /**
         * Boxed so that null means unset and the constructor falls back to DEFAULT_DEBUG.
         */
        private Boolean mDebug;
        private Url mServerUrl;
        private Duration mConnectTimeout;
        private Duration mReadTimeout;
        private Connector mConnector;

        private Editor() {
        }

        /**
         * Builds the configuration on first use and returns the same instance on every later call.
         */
        public Configuration apply() {
            return Holder.INSTANCE;
        }

        public Editor onCompletedThen(Consumer<Configuration> consumer) {
            mConsumers.add(consumer);
            return this;
        }

        /**
         * Removes the first registration equal to the consumer; it has no effect if the consumer
         * was never added.
         */
        public Editor onCompletedNoLonger(Consumer<Configuration> consumer) {
            mConsumers.remove(consumer);
            return this;
        }

        public Editor debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Editor serverUrl(Url url) {
            mServerUrl = Objects.requireNonNull(url);
            return this;
        }

        public Editor connectTimeout(Duration duration) {
            mConnectTimeout = Objects.requireNonNull(duration);
            return this;
        }

        public Editor readTimeout(Duration duration) {
            mReadTimeout = Objects.requireNonNull(duration);
            return this;
        }

        /**
         * Accepts null, which leaves DEFAULT_CONNECTOR in effect.
         */
        public Editor connecter(Connector connector) {
            mConnector = connector;
            return this;
        }

        static Editor getInstance() {
            if (sInstance == null) {
                throw new IllegalStateException("Edition of " + Configuration.class + " is completed.");
            }
            return sInstance;
        }

        /**
         * Called from Holder's class initialisation, which the JVM runs once, so the shared editor
         * is consumed a single time.
         */
        static Configuration generate() {
            Configuration configuration = new Configuration(getInstance());
            sInstance = null;
            return configuration;
        }

    }

    private interface Holder {
        Configuration INSTANCE = Editor.generate();
    }

    public static Configuration getInstance() {
        return Holder.INSTANCE;
    }

    public static Editor edit() {
        return Editor.getInstance();
    }

    public static boolean debug() {
        return getInstance().isDebug();
    }

    public static Url serverUrl() {
        return getInstance().getServerUrl();
    }

    public static Duration connectTimeout() {
        return getInstance().getConnectTimeout();
    }

    public static Duration readTimeout() {
        return getInstance().getReadTimeout();
    }

    public static Connector connector() {
        return getInstance().getConnector();
    }

}
