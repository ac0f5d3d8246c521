// Stand-in for Minecraft 1.20.1's Holder: only what Bee Workforce calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    boolean m_203565_(ResourceKey<T> key);

    Stream<TagKey<T>> m_203616_();

    /** A registered value with its key and the tags the loaded data puts it in. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private Set<TagKey<T>> tags = Set.of();

        /**
         * The value is bound at construction here, whereas Minecraft can also create references
         * whose value is bound later and throws when an unbound one is read.
         */
        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public void bindTags(Set<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        public ResourceKey<T> key() {
            return this.key;
        }

        @Override
        public T m_203334_() {
            return this.value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(this.key);
        }

        @Override
        public boolean m_203565_(ResourceKey<T> key) {
            return this.key == key;
        }

        @Override
        public Stream<TagKey<T>> m_203616_() {
            return this.tags.stream();
        }
    }
}
