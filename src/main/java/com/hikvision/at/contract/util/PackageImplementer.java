/*
 * A package-private implementation of NonPublicImplementer whose two methods always throw
 * NoSuchMethodError. Their parameter types, Ambiguous and NonPublic, have constructors that throw,
 * so neither can be instantiated and only null can be passed. getInstance returns one shared
 * instance held in NonPublic.
 */
package com.hikvision.at.contract.util;

import com.hikvision.lang.AbsObject;
import com.hikvision.lang.UnsupportedInstantiationException;

class PackageImplementer extends AbsObject implements NonPublicImplementer {

    PackageImplementer() {
    }

    PackageImplementer(PackageImplementer implementer) {
        super(implementer);
    }

    @Override
    public final Object notPresentMethod(NonPublic type) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    @Override
    public final Object notPresentMethod(Ambiguous type) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    static NonPublicImplementer getInstance() {
        return NonPublic.INSTANCE;
    }

    /**
     * Throws instead of returning. The declared return type lets callers write "throw
     * noSuchMethodError()" so the compiler treats the call as ending the method.
     */
    static NoSuchMethodError noSuchMethodError() throws NoSuchMethodError {
        throw new NoSuchMethodError();
    }

    static final class Ambiguous {

        private Ambiguous() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(
                    getClass() + " Cannot be instantiated.");
        }
    }

    static final class NonPublic {

        /**
         * Created when NonPublic is first accessed, which happens through getInstance.
         */
        private static final PackageImplementer INSTANCE = new PackageImplementer();

        private NonPublic() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(
                    getClass() + " Cannot be instantiated.");
        }
    }
}
