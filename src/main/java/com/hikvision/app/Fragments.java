/*
 * Static helpers for creating fragments, builders, attachers and finders, for listing and removing
 * fragments, and for writing builders to a Parcel and reading them back. Builders made here are
 * SimpleFragmentBuilder instances, which deep-clone the Bundle they are given. Writing a builder
 * that is not Parcelable first builds one fragment and takes its class and arguments. The
 * functional factories wrap removal, attacher conversion and the added check so they can be used
 * in composite pipelines.
 */
package com.hikvision.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.os.Bundles;
import com.hikvision.os.Parcels;
import com.hikvision.util.Classes;
import com.hikvision.util.Collections;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeConsumer;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.CompositePredicate;
import com.hikvision.util.function.DefaultConsumer;
import com.hikvision.util.function.DefaultFunction;
import com.hikvision.util.function.DefaultPredicate;

import java.util.List;

/**
 * 用以创建Fragment、FragmentBuilder以及替换容器中的Fragment <br />
 * 隐式地创建 Fragment 对象
 * 
 */
public abstract class Fragments {

    /**
     * The constructor always throws, so the class works only as a holder for static methods.
     */
    private Fragments() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * 创建指定类的新Fragment
     */

    public static <T extends Fragment> T newFragment(Class<T> fragmentClass) {
        // A null context makes the package-level overload use the application context.
        return newFragment(fragmentClass, null);
    }

    public static <T extends Fragment> FragmentBuilder<T> builderOf(Class<T> fragmentClass) {
        return builderOf(fragmentClass, null);
    }

    public static <T extends Fragment> FragmentBuilder<T> builderOf(Class<T> fragmentClass, Bundle args) {
        return SimpleFragmentBuilder.of(fragmentClass, args);
    }

    /**
     * 创建一个附着器，附着的是与指定Fragment同类、参数为其参数深拷贝的新实例。
     * <p />
     * 若已有Fragment的类及参数 {@linkplain Bundle}， 也可以使用 {@link #builderOf(Class, Bundle)}
     */
    public static <T extends Fragment> FragmentAttacher<T> attacherOf(T attached) {
        // The attached fragment itself is never reused: its class and arguments go through
        // simpleBuilderOf, which deep-clones the arguments, and asAttacher builds the new
        // instance.
        return simpleBuilderOf(attached).asAttacher();
    }

    /**
     * 此方法等同于调用 {@link #finderOf(Class)} 方法， 且将类型实参指定为 {@link Fragment} 类型
     */
    public static FragmentFinder<Fragment> finder() {
        return finderOf(Fragment.class);
    }

    /**
     * 创建一个可以从视图中查找指定 Fragment 类型为 T 的查找者 {@linkplain FragmentFinder}
     * <p>
     * Fragments中的此方法中所找到的 Fragment 为三处，查找的顺序与结果会受查找者的配置的影响。
     * <p />
     * <ol>
     * <li>从与指定的容器Id匹配、且为正确类型的 Fragment 中找到</li>
     * <li>从拥有与指定标签一致的 Fragment 中找到</li>
     * <li>从正确的类型的 Fragment 中找到</li>
     * </ol>
     * 
     * @return 查找者
     */
    public static <T extends Fragment> FragmentFinder<T> finderOf(Class<T> fragmentClass) {
        return FragmentFinderImpl.of(fragmentClass);
    }

    /**
     * 获取{@link FragmentActivity}的管理的Fragments。
     * <p />
     * 此方法实际效果等同于 v4包中的{@code FragmentActivity#getSupportFragmentManager()
     * #getFragments()}总是返回非空集合，不需要做额外的null判断
     */
    @NonNull
    public static List<Fragment> fragmentsOf(FragmentActivity activity) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The javadoc's promise of a non-null list depends on Collections.unmodifiableList
        // handling the null branch.
        return Collections.unmodifiableList(fragmentManager == null ? null : fragmentManager.getFragments());
    }

    /**
     * 获取该 {@link Fragment} 包含的所有 Fragments<br />
     * 此方法实际效果等同于 v4包中的{@code Fragment#getChildFragmentManager()#getFragments()}
     * <p />
     * 与{@link #fragmentsOf(FragmentActivity)}相同， 总是返回非空集合
     */
    @NonNull
    public static List<Fragment> fragmentsOf(Fragment parent) {
        final FragmentManager fragmentManager = parent.getChildFragmentManager();
        return Collections.unmodifiableList(fragmentManager == null ? null : fragmentManager.getFragments());
    }

    /**
     * 生成一个可以移除指定Fragment的事务 如果在一个未被添加的 Fragment 调用，则会抛出异常
     * {@link IllegalStateException}
     */
    @NonNull
    public static FragmentTransaction transactionToRemoveOf(Fragment creator) {
        final FragmentManager manager = creator.getFragmentManager();
        // A fragment that is not added has no manager, so this fails at once rather than with a
        // NullPointerException later.
        if (manager == null)
            throw new IllegalStateException(creator + " is not added.");

        return manager.beginTransaction().remove(creator);
    }

    public static Parcelable parcelBuilder(FragmentBuilder<?> builder) {
        // A non-Parcelable builder is turned into one by building a fragment here and keeping that
        // fragment's class and arguments.
        if (builder instanceof Parcelable)
            return (Parcelable) builder;
        return simpleBuilderOf(builder.build());
    }

    public static void writeBuilderToParcel(Parcel out, FragmentBuilder<?> builder) {
        // A null builder is written as a null marker, which optBuilderFrom later reads back as
        // absent.
        if (builder == null)
            Parcels.writeNull(out);
        else
            Parcels.writeParcelableValue(out, parcelBuilder(builder));
    }

    /**
     * 从Parcel中读取一个Fragment构造器。
     * <p />
     * 读取的对象若不是Fragment构造器，将抛出 {@linkplain ClassCastException}
     * 
     * @see #optBuilderFrom(Parcel)
     */
    @NonNull
    public static FragmentBuilder<?> readBuilderFrom(Parcel in) {
        // Calls get on the Optional even when the parcel held a null marker.
        return optBuilderFrom(in).get();
    }

    public static Optional<FragmentBuilder<?>> optBuilderFrom(Parcel in) {
        // The cast takes place on the value read back, so a stored Parcelable that is not a
        // FragmentBuilder throws ClassCastException here.
        return Optionals.<FragmentBuilder<?>> optional(
                (FragmentBuilder<?>) Parcels.readParcelableValue(in, FragmentBuilder.class.getClassLoader()));
    }

    public static <T extends Fragment> CompositeFunction<FragmentBuilder<? extends T>, FragmentAttacher<? extends T>> toAsAttacher() {
        return new DefaultFunction<FragmentBuilder<? extends T>, FragmentAttacher<? extends T>>() {
            @Override
            protected FragmentAttacher<? extends T> applyValue(FragmentBuilder<? extends T> value) {
                return value.asAttacher();
            }
        };
    }

    public static CompositeConsumer<Fragment> thenRemove() {
        return new DefaultConsumer<Fragment>() {
            @Override
            public void accept(Fragment value) {
                // Commits even after the host state is saved; a fragment that is not added throws
                // IllegalStateException in transactionToRemoveOf.
                transactionToRemoveOf(value).commitAllowingStateLoss();
            }
        };
    }

    public static CompositePredicate<Fragment> ifIsAdded(final Fragment fragment) {
        return new DefaultPredicate<Fragment>() {
            @Override
            protected boolean testValue(Fragment value) {
                // Tests the captured fragment and ignores the value passed in, so the result
                // depends only on that fragment.
                return fragment.isAdded();
            }
        };
    }

    static <T extends Fragment> T newFragment(Class<? extends T> type, Context context) {
        // The cast is unchecked, but Fragment.instantiate builds an instance of type's own class
        // name, so it matches T.
        return (T) Fragment.instantiate(context == null ? Contexts.appContext() : context, type.getName());
    }

    private static <T extends Fragment> SimpleFragmentBuilder<T> simpleBuilderOf(T fragment) {
        final Bundle args = fragment.getArguments();
        // The Bundle is passed on as is; SimpleFragmentBuilder.of makes the deep copy.
        return SimpleFragmentBuilder.of(Classes.<T> classOf(fragment), args);
    }

    @SuppressWarnings("unused")
	private static <T extends Fragment> T newFragment(T base) {
        // Missing arguments stay null instead of becoming an empty Bundle.
        final Bundle args = Optionals.optional(base.getArguments()).map(Bundles.toDeepClone()).orNull();
        final T result = newFragment(Classes.<T> classOf(base));
        result.setArguments(args);
        return result;
    }

}
