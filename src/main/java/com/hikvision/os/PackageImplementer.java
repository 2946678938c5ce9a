/*
 * Package-private base that implements NonPublicImplementer with final methods that always throw
 * NoSuchMethodError, so subclasses cannot override them. Both parameter types have private
 * constructors that throw, so only null can be passed, and a bare null would be ambiguous between
 * the overloads. getInstance returns one shared instance held in NonPublic, created when that
 * nested class is first initialized.
 */
package com.hikvision.os;

import com.hikvision.lang.AbsObject;
import com.hikvision.lang.UnsupportedInstantiationException;

class PackageImplementer extends AbsObject implements NonPublicImplementer {

    static final class NonPublic {
        private static final PackageImplementer INSTANCE = new PackageImplementer();

        private NonPublic() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass()
                + " Cannot be instantiated.");
        }
    }

    static final class Ambiguous {
        private Ambiguous() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass()
                + " Cannot be instantiated.");
        }
    }

    PackageImplementer() {}

    PackageImplementer(PackageImplementer other) {
        super(other);
    }

    @Override
    public final Object notPresentMethod(NonPublic nonPublic)
            throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    @Override
    public final Object notPresentMethod(Ambiguous ambiguous)
            throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    /* Static Helper Methods */

    static NonPublicImplementer getInstance() {
        return NonPublic.INSTANCE;
    }

    /**
     * Throws instead of returning, so the callers' throw statements never run; they only satisfy
     * the compiler.
     */
    static NoSuchMethodError noSuchMethodError() throws NoSuchMethodError {
        throw new NoSuchMethodError();
    }

}
