/*
 * Package-private interface with two notPresentMethod overloads, told apart by nested
 * PackageImplementer parameter types.
 */
package com.hikvision.util;

/**
 * 作为 <em>Method(参数类型1, 参数类型2, ...)</em> 的委托方法。
 */
interface NonPublicImplementer {

    public Object notPresentMethod(PackageImplementer.Ambiguous binder) throws NoSuchMethodError;

    public Object notPresentMethod(PackageImplementer.NonPublic notPublic) throws NoSuchMethodError;
}
