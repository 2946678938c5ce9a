/*
 * Base class that implements both NonPublicImplementer methods as final methods that always throw
 * NoSuchMethodError, so subclasses cannot override them. Their parameter types have private
 * constructors that throw, so no instance of them can be made and callers can pass only null.
 * getInstance returns a shared plain instance kept in a nested holder.
 */
package com.hikvision.app;

import com.hikvision.lang.UnsupportedInstantiationException;

class PackageImplementer implements NonPublicImplementer {

    @Override
    public final Object notPresentMethod(NonPublic nonPublic) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    @Override
    public final Object notPresentMethod(Ambiguous ambiguous) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    static NonPublicImplementer getInstance() {
        return NonPublic.INSTANCE;
    }

    /**
     * Throws instead of returning, so callers written as throw noSuchMethodError() never reach
     * their own throw.
     */
    static NoSuchMethodError noSuchMethodError() throws NoSuchMethodError {
        throw new NoSuchMethodError();
    }

    static final class Ambiguous {
        private Ambiguous() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
        }
    }

    static final class NonPublic {
        private NonPublic() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
        }

        /**
         * Created as a static field of the holder class when that class is initialized.
         */
        private static final PackageImplementer INSTANCE = new PackageImplementer();
    }
}
