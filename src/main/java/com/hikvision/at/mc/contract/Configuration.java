package com.hikvision.at.mc.contract;

import com.hikvision.at.contract.Connector;
import com.hikvision.at.contract.ResourceContract;
import com.hikvision.at.idea.Url;
import com.hikvision.time.Duration;
import com.hikvision.util.Exceptions;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;
import com.hikvision.util.accessor.Accessor;
import com.hikvision.util.function.CompositeConsumer;
import com.hikvision.util.function.Consumer;
import com.hikvision.util.function.DefaultConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration parameters.
 */
public final class Configuration {

    private static final boolean DEFAULT_DEBUG = false;

    private static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(30);

    private static final int DEFAULT_EXPECTED_DATA_SIZE = 20;

    /**
     * Builds accessors from this package's response accessor and the contract's result parser.
     */
    private static final Connector DEFAULT_CONNECTOR = new Connector() {
        @Override
        public <T> Accessor<T> connect(ResourceContract<T> contract) {
            return com.hikvision.at.contract.Contracts.typedResultAccessorOf(Contracts.responseAccessorOf(contract.getHttpRequest()), contract.getResultParser());
        }
    };

    public static final CompositeConsumer<Configuration> HIK_AT_CONFIGURATION_APPLYING = new DefaultConsumer<Configuration>() {
        @Override
        public void accept(Configuration value) {
            // Copies this configuration into the shared contract Configuration, with
            // DEFAULT_CONNECTOR as the connector.
            com.hikvision.at.contract.Configuration.edit()
                    .debug(value.debug())
                    .serverUrl(value.serverUrl())
                    .connectTimeout(value.connectTimeout())
                    .readTimeout(value.readTimeout())
                    .connecter(DEFAULT_CONNECTOR)
                    .apply();
        }
    };

    private final boolean mDebug;
    private final Url mServerUrl;
    private final Duration mConnectTimeout;
    private final Duration mReadTimeout;

    /**
     * Holder of instance of {@link Configuration}.
     */
    private interface Holder {
        /**
         * Built on the first call to getInstance(), complete() or any static getter, including
         * isDebug() from other classes. That closes editing, and later edit() calls throw
         * IllegalStateException. If the server url is unset, the first attempt throws
         * ExceptionInInitializerError and later attempts fail as well.
         */
        Configuration INSTANCE = Editor.generate();
    }

    private Configuration(Editor editor) {
        // An unset debug flag falls back to false and unset timeouts to 30 seconds. Only the
        // server url is required.
        mDebug = Optionals.optional(editor.mDebug).or(DEFAULT_DEBUG);
        mServerUrl = Optionals.optional(editor.mServerUrl).orThrowFrom(Exceptions.toSupplyIllegalArgumentException("Server url has not been configured."));
        mConnectTimeout = Optionals.optional(editor.mConnectTimeout).or(DEFAULT_TIMEOUT);
        mReadTimeout = Optionals.optional(editor.mReadTimeout).or(DEFAULT_TIMEOUT);
        // Consumers run in the order added, with HIK_AT_CONFIGURATION_APPLYING first, and before
        // INSTANCE is assigned. A consumer must use its argument, because getInstance() called
        // from inside one sees null.
        for (Consumer<Configuration> delegate : editor.mConsumers) {
            delegate.accept(this);
        }
    }

    /**
     * Returns the debug state.
     *
     * @return debug state.
     */
    public boolean debug() {
        return mDebug;
    }

    /**
     * Returns URL of server.
     *
     * @return URL of server.
     */
    public Url serverUrl() {
        return mServerUrl;
    }

    /**
     * Returns connect timeout.
     *
     * @return duration of connect timeout.
     */
    public Duration connectTimeout() {
        return mConnectTimeout;
    }

    /**
     * Returns read timeout.
     *
     * @return duration of read timeout.
     */
    public Duration readTimeout() {
        return mReadTimeout;
    }

    /**
     * Returns instance of {@link Configuration}.
     *
     * @return instance of {@link Configuration}.
     */
    public static Configuration getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the debug state of instance of {@link #getInstance()}.
     *
     * @return debug state.
     */
    public static boolean isDebug() {
        return getInstance().debug();
    }

    /**
     * Returns server URL of instance of {@link #getInstance()}.
     *
     * @return server URL.
     */
    public static Url getServerUrl() {
        return getInstance().serverUrl();
    }

    /**
     * Returns connect timeout of instance of {@link #getInstance()}.
     *
     * @return duration of connect timeout.
     */
    public static Duration getConnectTimeout() {
        return getInstance().connectTimeout();
    }

    /**
     * Returns read timeout of instance of {@link #getInstance()}.
     *
     * @return duration of read timeout.
     */
    public static Duration getReadTimeout() {
        return getInstance().readTimeout();
    }

    /**
     * Returns editor for edition of instance of {@link Configuration}.
     *
     * @return editor of edition.
     */
    public static Editor edit() {
        return Editor.getInstance();
    }

    /**
     * Returns a consumer,
     * when invoke its {@link Consumer#accept(Object)},
     * cause the {@link com.hikvision.at.contract.Configuration} apply by parameters of {@link Configuration}.
     *
     * @return consumer for apply configuration.
     */
    public static CompositeConsumer<Configuration> toApplyHikAtConfiguration() {
        return HIK_AT_CONFIGURATION_APPLYING;
    }

    /**
     * Fixed at 20. The editor has no setting for it.
     */
    public static int getExpectedDataSize() {
        return DEFAULT_EXPECTED_DATA_SIZE;
    }

    /**
     * Editor of edition for instance of {@link Configuration}.
     */
    public static final class Editor {
        private static Editor sInstance = new Editor();

        /**
         * Boxed so that an unset flag can be told apart from false.
         */
        private Boolean mDebug;
        private Url mServerUrl;
        private Duration mConnectTimeout;
        private Duration mReadTimeout;
        private final List<Consumer<Configuration>> mConsumers = new ArrayList<>();

        private Editor() {
            // Registers the applying consumer first, so it runs before any consumer added later.
            onCompletedThen(Configuration.toApplyHikAtConfiguration());
        }

        public Configuration complete() {
            return Holder.INSTANCE;
        }

        public Editor onCompletedThen(Consumer<Configuration> consumer) {
            mConsumers.add(consumer);
            return this;
        }

        /**
         * Removes the first equal consumer. Passing toApplyHikAtConfiguration() drops the default
         * applying step.
         */
        public Editor onCompletedNoLonger(Consumer<Configuration> consumer) {
            mConsumers.remove(consumer);
            return this;
        }

        /**
         * Set debug state of instance of {@link Configuration}.
         *
         * @param debug debug state.
         * @return self of chain.
         */
        public Editor debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        /**
         * Set server's URL of instance of {@link Configuration}.
         *
         * @param serverUrl server's URL of instance of {@link Configuration}.
         * @return self of chain.
         */
        public Editor serverUrl(Url serverUrl) {
            mServerUrl = Objects.requireNonNull(serverUrl);
            return this;
        }

        /**
         * Set connect timeout of instance of {@link Configuration}.
         *
         * @param timeout timeout of instance of {@link Configuration}.
         * @return self of chain.
         */
        public Editor connectTimeout(Duration timeout) {
            mConnectTimeout = Objects.requireNonNull(timeout);
            return this;
        }

        /**
         * Set read timeout of instance of {@link Configuration}.
         *
         * @param timeout timeout of instance of {@link Configuration}.
         * @return self of chain.
         */
        public Editor readTimeout(Duration timeout) {
            mReadTimeout = Objects.requireNonNull(timeout);
            return this;
        }

        /**
         * Returns instance of {@link Editor}.
         *
         * @return instance of {@link Editor}.
         */
        static Editor getInstance() {
            if (sInstance == null) {
                throw new IllegalStateException("Edition of " + Configuration.class + " is completed.");
            }
            return sInstance;
        }

        static Configuration generate() {
            Configuration Configuration = new Configuration(getInstance());
            // Clearing the editor is what makes edit() fail after completion.
            sInstance = null;
            return Configuration;
        }
    }
}
