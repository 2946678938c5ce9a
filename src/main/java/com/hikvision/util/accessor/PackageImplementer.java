/*
 * Gives the accessor package one lazily created implementer whose two notPresentMethod overloads
 * only throw NoSuchMethodError. NonPublic and Ambiguous cannot be instantiated because their
 * private constructors throw, so either overload can only be reached with a null argument.
 */
package com.hikvision.util.accessor;

import com.hikvision.lang.AbsObject;
import com.hikvision.lang.UnsupportedInstantiationException;

/**
 * Implementer of {@code NonPublicImplementer} whose methods always throw {@link NoSuchMethodError}.
 */
class PackageImplementer extends AbsObject implements NonPublicImplementer {

    PackageImplementer() {
    }

    PackageImplementer(PackageImplementer impl) {
        super(impl);
    }

    /**
     * The instance lives in NonPublic, so it is created on the first call, when that class is
     * initialized.
     */
    static NonPublicImplementer getInstance() {
        return NonPublic.INSTANCE;
    }

    @SuppressWarnings("all")
    @Override
    public final Object notPresentMethod(NonPublic nonPublic) throws NoSuchMethodError {
        // A bare null argument matches both overloads and will not compile; a cast to NonPublic
        // selects this one and a cast to Ambiguous selects the other.
        throw noSuchMethodError();
    }

    @SuppressWarnings("all")
    @Override
    public final Object notPresentMethod(Ambiguous ambiguous) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    /**
     * Never returns normally; the NoSuchMethodError is thrown inside this method, before the
     * callers' own throw statements can run.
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
