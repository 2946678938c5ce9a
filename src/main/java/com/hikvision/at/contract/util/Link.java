/*
 * An immutable page of data elements, with a tail node that marks the position of the last
 * element. Every creation path keeps one rule: non-empty data has a tail and empty data has none.
 * of requires data and a tail, ofUncertain accepts either case, and empty returns one shared
 * instance. link appends another link's data and takes its tail. A Node identifies a position
 * either by a bare Id or by an element that carries its own id, and the static to... functions
 * return null for null input instead of throwing.
 */
package com.hikvision.at.contract.util;

import com.hikvision.at.idea.Id;
import com.hikvision.util.Collections;
import com.hikvision.util.Exceptions;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.util.List;

public final class Link<E> {

    /**
     * Holds no elements and no tail, so one instance serves every element type through the cast in
     * empty().
     */
    private static final Link<?> EMPTY = new Link<Object>(
            Collections.emptyList(),
            null
    );

    private final List<E> mData;
    private final Node<E> mTail;

    private Link(List<E> data, Node<E> tail) {
        // Callers only get a read-only view through getData and asList; link() copies into a fresh
        // list before appending.
        mData = Collections.unmodifiableList(data);
        mTail = tail;
    }

    public List<E> getData() {
        return mData;
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    /**
     * Throws UnsupportedOperationException for an empty link, the only kind of link without a
     * tail.
     */
    public Node<E> getTail() {
        return optTail().orThrowFrom(
                Exceptions.<UnsupportedOperationException>toSupplyUnsupportedOperationException(
                        "Empty link has no tail node."
                )
        );
    }

    /**
     * {@code this -> other}.
     */
    public Link<E> link(Link<E> other) {
        // Returning early avoids calling other.getTail(), which would throw for an empty link. For
        // example, [a,b] (tail b) linked with [c] (tail c) gives [a,b,c] with tail c.
        if (other.isEmpty()) return this;
        // mData is unmodifiable, so the elements are copied into a list that can take the appended
        // data.
        final List<E> union = Collections.modifiableList(mData);
        union.addAll(other.mData);
        return Link.of(union, other.getTail());
    }

    public List<E> asList() {
        return getData();
    }

    public Optional<Node<E>> optTail() {
        return Objects.optional(mTail);
    }

    public static <E> Link<E> empty() {
        return (Link<E>) EMPTY;
    }

    public static <E> Link<E> of(List<E> data, Node<E> tail) {
        Objects.requireNonNull(data);
        Objects.requireNonNull(tail);
        if (data.isEmpty()) throw new IllegalArgumentException(
                "Empty data should not has tail node.");
        return new Link<E>(data, tail);
    }

    /**
     * The tail is built from the last element, for example [x(id 3), y(id 7)] gives an ElementNode
     * whose id is 7.
     */
    public static <E extends Id.Getter> Link<E> of(List<E> data) {
        Objects.requireNonNull(data);
        if (data.isEmpty()) throw new IllegalArgumentException(
                "Empty data should not has tail node.");
        // get() is reached only after the empty check, so the list has a last element.
        final Node<E> tail = Collections.<E>optLastFromList(data)
                .map(Link.<E>toBuildNodeOfElement())
                .get();
        return of(data, tail);
    }

    public static <E> Link<E> ofUncertain(List<E> data, Node<E> tail) {
        Objects.requireNonNull(data);
        if (data.isEmpty()) {
            if (tail != null) throw new IllegalArgumentException(
                    "Empty data should not has tail node.");
            return empty();
        } else {
            // Non-empty data with a null tail fails the null check here, and the message names
            // "tail".
            return of(data, Objects.requireNonNull(tail, /* Param name */ "tail"));
        }
    }

    public static <E> Node<E> nodeOfId(Id id) {
        Objects.requireNonNull(id);
        return new IdNode<E>(id);
    }

    public static <E extends Id.Getter> ElementNode<E> nodeOfElement(E element) {
        Objects.requireNonNull(element);
        return new ElementNode<E>(element);
    }

    /**
     * Like the other to... functions below, returns null for null input instead of failing.
     */
    public static <E extends Id.Getter> CompositeFunction<E, Node<E>> toBuildNodeOfElement() {
        return new DefaultFunction<E, Node<E>>() {
            @Override
            public Node<E> apply(E e) {
                return (e == null) ? null : Link.<E>nodeOfElement(e);
            }
        };
    }

    public static <E> CompositeFunction<Id, Node<E>> toBuildNodeOfId() {
        return new DefaultFunction<Id, Node<E>>() {
            @Override
            public Node<E> apply(Id id) {
                return (id == null) ? null : Link.<E>nodeOfId(id);
            }
        };
    }

    public static <E> CompositeFunction<Link<E>, Node<E>> toGetTail() {
        return new DefaultFunction<Link<E>, Node<E>>() {
            @Override
            public Node<E> apply(Link<E> eLink) {
                return (eLink == null) ? null : eLink.getTail();
            }
        };
    }

    public static CompositeFunction<Node<?>, Id> toGetNodeId() {
        return new DefaultFunction<Node<?>, Id>() {
            @Override
            public Id apply(Node<?> node) {
                return (node == null) ? null : node.getId();
            }
        };
    }

    public static <E> CompositeFunction<Link<E>, Long> toGetTailId() {
        // For a link whose tail id is 42, returns 42L. For an empty link it throws, through
        // getTail.
        return Link.<E>toGetTail().andThen(toGetNodeId().andThen(Id.toAsLong()));
    }

    public static <E> CompositeFunction<Link<E>, List<E>> toGetData() {
        return new DefaultFunction<Link<E>, List<E>>() {
            @Override
            public List<E> apply(Link<E> eLink) {
                return (eLink == null) ? null : eLink.getData();
            }
        };
    }

    /**
     * The constructor is package-private, so Node can be subclassed only inside this package.
     */
    public static abstract class Node<E> implements Id.Getter {

        Node() {
        }

        public abstract E getElement();

        @Override
        public abstract Id getId();
    }

    /**
     * Carries only an id, as built from a server's "lastId"; it has no element, so getElement
     * throws.
     */
    private static final class IdNode<E> extends Node<E> {

        private final Id mId;

        IdNode(Id id) {
            mId = id;
        }

        @Override
        public Id getId() {
            return mId;
        }

        @Override
        public E getElement() {
            throw new UnsupportedOperationException("Not element for this node.");
        }
    }

    /**
     * Reads the id from the wrapped element on every call instead of storing it.
     */
    private static final class ElementNode<E extends Id.Getter> extends Node<E> {

        private final E mElement;

        ElementNode(E element) {
            mElement = element;
        }

        @Override
        public Id getId() {
            return mElement.getId();
        }

        @Override
        public E getElement() {
            return mElement;
        }
    }
}
