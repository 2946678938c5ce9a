package com.hikvision.at.mc.contract.res;

import com.hikvision.util.Objects;

import javax.annotation.Nonnull;

/**
 * {@code ConnectionProvider} used to provide
 * connections to remote servers.
 *
 * @see     Resources#connections() Resources.connections()
 */
public final class ConnectionProvider {

    /**
     * Constructs a {@code ConnectionProvider}.
     */
    private ConnectionProvider() {

    }

    /**
     * Constructs a {@link ResourceCreation.Result ResourceCreation.Result} {@code Connection} used for creating the remote resource.
     *
     * @param   usage
     *          a descriptor used to describe what the created remote resource is used.
     * @return  a {@link ResourceCreation.Result ResourceCreation.Result} {@code Connection}.
     * @throws  NullPointerException
     *          if {@code usage} is {@code null}.
     */
    @Nonnull
    public ResourceCreation toCreateRemoteRes(@Nonnull ResourceUsage usage) {
        // Each call yields a new ResourceCreation with no name or file length. Both must be set
        // before its response is parsed.
        return ResourceCreation.of(Objects.requireNonNull(usage, "usage"));
    }

    /**
     * Returns the {@code ConnectionProvider} instance.
     *
     * @return  the {@code ConnectionProvider} instance.
     */
    @Nonnull
    static ConnectionProvider getInstance() {
        // The instance is created when Holder is first used. The JVM does this once and
        // thread-safely, so repeated calls return the same object.
        return Holder.INSTANCE;
    }

    /**
     * Defines a holder for the instance of {@code ConnectionProvider}.
     */
    private interface Holder {

        /**
         * The instance of enclosing class.
         */
        ConnectionProvider INSTANCE = new ConnectionProvider();

    }

}
