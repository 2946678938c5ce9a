/*
 * Provides one package-wide implementer whose two notPresentMethod overloads both end in
 * NoSuchMethodError. getInstance returns the instance held by the nested class NonPublic, which is
 * created when that class is first initialized. Neither marker type can be constructed, so null is
 * the only possible argument, and an uncast null matches both overloads and does not compile.
 */
package com.hikvision.at.util;

import com.hikvision.lang.AbsObject;
import com.hikvision.lang.UnsupportedInstantiationException;

/**
 * PackageImplementer
 * <p>
 * Package-private implementation of {@link NonPublicImplementer}, whose methods always throw
 * {@link NoSuchMethodError}.
 * @see NonPublicImplementer
 */
class PackageImplementer extends AbsObject implements NonPublicImplementer {

    PackageImplementer() {
    }

    PackageImplementer(PackageImplementer orig) {
        super(orig);

    }

    @Override
    public final Object notPresentMethod(NonPublic proxy) throws NoSuchMethodError {
        // noSuchMethodError() throws the error itself, so this throw statement never receives a
        // returned value; it only meets the compiler's need for a return or throw.
        throw noSuchMethodError();
    }

    @Override
    public final Object notPresentMethod(Ambiguous proxy) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    static NonPublicImplementer getInstance(){
        return NonPublic.INSTANCE;
    }

    static NoSuchMethodError noSuchMethodError() throws NoSuchMethodError{
        throw new NoSuchMethodError();
    }

    /**
     * A non-instantiable marker type which holds the shared {@link PackageImplementer} instance.
     */
    static final class NonPublic {
        private static final PackageImplementer INSTANCE = new PackageImplementer();

        private NonPublic() throws UnsupportedInstantiationException{
            throw new UnsupportedInstantiationException(getClass() +" Cannot be instantiated.");
        }
    }

    /**
     * A non-instantiable marker type.
     */
    static final class Ambiguous {

        private Ambiguous() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass() +" Cannot be instantiated.");
        }
    }
}
