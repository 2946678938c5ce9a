/*
 * Concrete base for this package's helpers that supplies both methods of NonPublicImplementer,
 * each of which always throws NoSuchMethodError. Its nested Ambiguous and NonPublic classes serve
 * only as parameter types; their constructors throw, so no instance exists and callers can pass
 * only null.
 */
package com.hikvision.lang;

class PackageImplementer extends AbsObject implements NonPublicImplementer {

    PackageImplementer() {
    }

    PackageImplementer(/*@NonNull*/ PackageImplementer orig) {
        super(orig);
    }

    /*@NonNull*/
    @Override
    public final Object notPresentMethod(/*@NonNull*/ NonPublic nm)
            throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    /*@NonNull*/
    @Override
    public final Object notPresentMethod(Ambiguous nm) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    /*@NonNull*/
    static NonPublicImplementer getInstance() {
        return NonPublic.INSTANCE;
    }

    /**
     * Throws rather than returns; the return type only lets callers write throw
     * noSuchMethodError().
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
         * Shared instance handed out by getInstance(); as a nested static field it is created when
         * first read.
         */
        private static final /*@NonNull*/ PackageImplementer INSTANCE =
                new PackageImplementer();

        private NonPublic() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(
                    getClass() + " Cannot be instantiated.");
        }

    }

}
