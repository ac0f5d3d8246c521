// Stand-in for Brigadier's RootCommandNode: only what Bee Workforce and the host use.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

import java.util.Map;

/** The nameless top of a command tree; it has no command and every source may use it. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
        throw new UnsupportedOperationException("The root node is never parsed");
    }
}
