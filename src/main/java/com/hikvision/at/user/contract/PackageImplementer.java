/*
 * Package-private base that implements NonPublicImplementer so that both overloads throw
 * NoSuchMethodError and cannot be overridden. The nested Ambiguous and NonPublic classes throw
 * from their constructors. NonPublic only holds the shared instance returned by getInstance, which
 * is created when NonPublic is first initialized.
 */
package com.hikvision.at.user.contract;

import com.hikvision.lang.AbsObject;
import com.hikvision.lang.UnsupportedInstantiationException;

class PackageImplementer extends AbsObject implements NonPublicImplementer {

    PackageImplementer() {
    }

    PackageImplementer(PackageImplementer source) {
        super(source);
    }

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
     * Declared to return the error but throws it itself, so a caller writing throw
     * noSuchMethodError() gets the error from here.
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

        private static final PackageImplementer INSTANCE = new PackageImplementer();

        private NonPublic() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
        }
    }
}
