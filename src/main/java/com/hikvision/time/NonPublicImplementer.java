/*
 * Declares a package-private contract whose two overloads differ only by PackageImplementer's
 * nested marker types, which outside code cannot name.
 */
package com.hikvision.time;

/**
 * 接口是一个领域模型(ADT),是一个概念模型;它是抽象类型与变量之间的关系模型。
 * 例如：NonPublicImplementer 是非公共的，且该接口下的约定算法是不能向其它包或项目开放的；
 * 当然，外部也不能够重写 {@code public final}的方法。
 */
interface NonPublicImplementer {

    Object notPresentMethod(PackageImplementer.NonPublic non_public) throws NoSuchMethodError;

    Object notPresentMethod(PackageImplementer.Ambiguous ambiguous) throws NoSuchMethodError;

}
