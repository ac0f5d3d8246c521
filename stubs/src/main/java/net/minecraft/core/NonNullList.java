// Stand-in for Minecraft 1.20.1's NonNullList: only what Bee Workforce calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A list that holds no nulls. One made with a size and a default is fixed-size and clearing puts the default back in
 * every place; one made by create() grows and clears like any list.
 */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E defaultValue;

    private NonNullList(List<E> delegate, E defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> m_122780_(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    @Override
    public E get(int index) {
        return this.delegate.get(index);
    }

    @Override
    public E set(int index, E value) {
        return this.delegate.set(index, Objects.requireNonNull(value));
    }

    @Override
    public void add(int index, E value) {
        if (this.defaultValue != null) {
            throw new UnsupportedOperationException("Fixed-size list");
        }
        this.delegate.add(index, Objects.requireNonNull(value));
    }

    @Override
    public int size() {
        return this.delegate.size();
    }

    @Override
    public void clear() {
        if (this.defaultValue == null) {
            this.delegate.clear();
            return;
        }
        Collections.fill(this.delegate, this.defaultValue);
    }
}
