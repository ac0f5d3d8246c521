// Stand-in for Forge 47's LazyOptional: a capability value made on first use, until invalidated.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    @Nullable
    private final Supplier<? extends T> supplier;
    @Nullable
    private T value;
    private boolean valid = true;

    private LazyOptional(@Nullable Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public boolean isPresent() {
        return this.supplier != null && this.valid;
    }

    /** The value, made by the supplier the first time; empty once invalidated. */
    public Optional<T> resolve() {
        if (!this.isPresent()) {
            return Optional.empty();
        }
        if (this.value == null) {
            this.value = this.supplier.get();
        }
        return Optional.of(this.value);
    }

    public void ifPresent(Consumer<? super T> consumer) {
        this.resolve().ifPresent(consumer);
    }

    /**
     * Unlike Forge, which runs the listeners added with addListener on invalidation, this stub has
     * no listeners to notify.
     */
    public void invalidate() {
        this.valid = false;
        this.value = null;
    }
}
