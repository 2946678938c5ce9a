package com.hikvision.at.mc.contract.user;

import com.hikvision.lang.UnsupportedInstantiationException;

import javax.annotation.Nonnull;

/**
 * {@code Users} provides APIs to access the resident users of remote servers.
 */
public final class Users {

    /**
     * Constructs a {@code Users}. <em><strong>Visibility:</strong> Prohibits the constructor of this class for a instance creating.</em>
     *
     * @throws  UnsupportedInstantiationException
     *          if this class cannot be instantiated.
     */
    private Users() throws UnsupportedInstantiationException {
        // Throws even when reached through reflection, so the class is never instantiated.
        // getClass() names the class in the message.
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * Returns the namespace of {@link ConnectionProvider ConnectionProvider} for accessing the resident user on some remote servers.
     *
     * @return  the namespace of {@link ConnectionProvider ConnectionProvider} for accessing the resident user on some remote servers.
     */
    @Nonnull
    public static ConnectionProvider connections() {
        // Returns the shared provider; repeated calls give the same object.
        return ConnectionProvider.getInstance();
    }

}
