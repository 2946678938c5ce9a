/*
 * Package-private base class that supplies the two notPresentMethod overloads that
 * NonPublicImplementer demands. Their parameter types are nested classes whose private
 * constructors throw, so outside code gets these bodies only by extending a class of this package.
 * Both overloads end in noSuchMethodError, and getInstance hands out one shared instance.
 */
package com.hikvision.util.function;

import com.hikvision.lang.AbsObject;
import com.hikvision.lang.UnsupportedInstantiationException;

/**
 * 实现了{@link NonPublicImplementer}的包内基类,{@link DefaultPredicate}、{@link DefaultFunction}、
 * {@link DefaultConsumer}通过继承它实现复合接口。
 *
 * @see NonPublicImplementer
 */
class PackageImplementer extends AbsObject implements NonPublicImplementer {

    PackageImplementer() {}
    PackageImplementer(PackageImplementer implementer) {
        super(implementer);
    }

    /** Always throws {@link NoSuchMethodError}. */
    public final Object notPresentMethod(NonPublic nonPublic) throws NoSuchMethodError {
        throw noSuchMethodError();
    }
    public final Object notPresentMethod(Ambiguous ambiguous) throws NoSuchMethodError {
        throw noSuchMethodError();
    }

    static NonPublicImplementer getInstance() {
        return NonPublic.INSTANCE;
    }
    /**
     * Throws NoSuchMethodError itself instead of returning it, so the throw written at each call
     * site is never reached.
     */
    static NoSuchMethodError noSuchMethodError() throws NoSuchMethodError {
        throw new NoSuchMethodError();
    }

    /**
     * 不可实例化,仅作为{@link NonPublicImplementer}方法的参数类型。
     *
     * @see NonPublic
     * @see NonPublicImplementer
     */
    static final class Ambiguous {

        private Ambiguous() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
        }

    }

    /**
     * 不可实例化,作为{@link NonPublicImplementer}方法的参数类型,并持有{@link #getInstance()}返回的实例。
     *
     * @see PackageImplementer.Ambiguous
     * @see NonPublicImplementer
     */
    static final class NonPublic {

        /**
         * Created when NonPublic is first initialized, which getInstance triggers; NonPublic's own
         * constructor never runs.
         */
        private static final PackageImplementer INSTANCE = new PackageImplementer();

        private NonPublic() throws UnsupportedInstantiationException {
            throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
        }

    }
}
