// Stand-in for Brigadier's LiteralCommandNode: only what Bee Workforce and the host use.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

/** A node matched by one fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** The dispatcher hands a literal only input whose next word is this literal, so it just steps over it. */
    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
        reader.setCursor(reader.getCursor() + literal.length());
    }
}
