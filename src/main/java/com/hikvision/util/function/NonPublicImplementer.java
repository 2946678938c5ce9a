package com.hikvision.util.function;

/**
 * 包内可见的接口,其方法参数类型只在本包内可见,因此只有本包的类能实现继承它的接口。<br/>
 * Only classes in this package can implement it.
 *
 * @see PackageImplementer
 */
interface NonPublicImplementer {
    /**
     * The parameter types are package-private, so classes outside this package cannot implement
     * these methods.
     */
    Object notPresentMethod(PackageImplementer.NonPublic nonPublic) throws NoSuchMethodError;
    Object notPresentMethod(PackageImplementer.Ambiguous ambiguous) throws NoSuchMethodError;

}
