/*
 * Supplies one shared implementer whose two notPresentMethod overloads only ever throw
 * NoSuchMethodError. Both parameter types have private constructors that throw, so no instance of
 * either can exist and null is the only argument these overloads can receive.
 */
package com.hikvision.util;

import com.hikvision.lang.AbsObject;
import com.hikvision.lang.UnsupportedInstantiationException;

class PackageImplementer extends AbsObject implements NonPublicImplementer {

    PackageImplementer() {}

    PackageImplementer(PackageImplementer impl) {
        super(impl);
    }

    /**
     * NonPublic.INSTANCE is built when NonPublic is first initialized, so the first call here
     * creates it and later calls return the same object.
     */
    static NonPublicImplementer getInstance() {
        return NonPublic.INSTANCE;
    }

    @SuppressWarnings("all")
    @Override
    public final Object notPresentMethod(NonPublic nonPublic) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    @SuppressWarnings("all")
    @Override
    public final Object notPresentMethod(Ambiguous ambiguous) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    /**
     * Throws rather than returning, so the throw statements that call it are never reached; the
     * declared return type only lets them be written as throw expressions.
     */
    static NoSuchMethodError noSuchMethodError() throws NoSuchMethodError {
        throw new NoSuchMethodError();
    }

    final static class NonPublic {

        private final static PackageImplementer INSTANCE = new PackageImplementer();

        private NonPublic() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
        }
    }

    final static class Ambiguous {

        private Ambiguous() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
        }
    }
}
