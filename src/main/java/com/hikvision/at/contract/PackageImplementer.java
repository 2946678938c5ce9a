/*
 * Implements NonPublicImplementer with methods that always throw NoSuchMethodError. It shares one
 * instance, which is created when NonPublic is initialised.
 */
package com.hikvision.at.contract;

import com.hikvision.lang.AbsObject;
import com.hikvision.lang.UnsupportedInstantiationException;

class PackageImplementer extends AbsObject implements NonPublicImplementer {

    PackageImplementer() {
    }

    PackageImplementer(PackageImplementer source) {
        super(source);
    }

    /**
     * NonPublic and Ambiguous cannot be built, so callers can pass only null, cast to pick an
     * overload.
     */
    @Override
    public final Object notPresentMethod(NonPublic param) throws NoSuchMethodError {
        // noSuchMethodError throws the error itself rather than returning it.
        throw noSuchMethodError();
    }

    @Override
    public final Object notPresentMethod(Ambiguous param) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    /**
     * The first call loads NonPublic, which creates the shared PackageImplementer.
     */
    static NonPublicImplementer getInstance() {
        return NonPublic.INSTANCE;
    }

    static NoSuchMethodError noSuchMethodError() throws NoSuchMethodError {
        throw new NoSuchMethodError();
    }

    static final class NonPublic {

        private final static PackageImplementer INSTANCE = new PackageImplementer();

        private NonPublic() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(this.getClass() + " Cannot be instantiated.");
        }

    }

    static final class Ambiguous {

        private Ambiguous() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(this.getClass() + " Cannot be instantiated.");
        }

    }

}
