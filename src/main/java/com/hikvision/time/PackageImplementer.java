/*
 * Implements that contract with final overloads that always throw NoSuchMethodError. One shared
 * instance lives in a nested holder class. Both nested classes throw from their only constructors,
 * so they serve purely as parameter types, and callers can pass only null for them.
 */
package com.hikvision.time;

import com.hikvision.lang.AbsObject;
import com.hikvision.lang.UnsupportedInstantiationException;

class PackageImplementer extends AbsObject implements NonPublicImplementer {

    PackageImplementer() {}

    PackageImplementer(PackageImplementer that) {
        super(that);
    }

    /**
     * A bare null matches both overloads, so callers must cast it to NonPublic or Ambiguous.
     */
    @Override
    public final Object notPresentMethod(NonPublic nonPublic) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    @Override
    public final Object notPresentMethod(Ambiguous that) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    static NonPublicImplementer getInstance() {
        return NonPublic.INSTANCE;
    }

    /**
     * The error is thrown inside this call, so a caller's outer throw is never reached.
     */
    static NoSuchMethodError noSuchMethodError() throws NoSuchMethodError {
        throw new NoSuchMethodError();
    }

    /* an auxiliary class maybe call by internal or external */
    static final class Ambiguous {
        private Ambiguous() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(
                    getClass() + " Cannot be instantiated.");
        }
    }

    /* an auxiliary class maybe call by internal or external */
    static final class NonPublic {

        /**
         * Built when NonPublic is first initialized, which happens on the first getInstance call.
         */
        private static final PackageImplementer INSTANCE = new PackageImplementer();

        private NonPublic() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(
                    getClass() + " Cannot be instantiated.");
        }

    }

}
