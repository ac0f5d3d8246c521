// Stand-in for Minecraft 1.20.1's Component: only what Bee Workforce calls.
package net.minecraft.network.chat;

/** Chat text: a literal or a translation key with arguments, rendered through the loaded language. */
public interface Component {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    MutableComponent m_6881_();

    /** The plain text: the translation filled with its arguments, then every sibling. */
    String getString();
}
