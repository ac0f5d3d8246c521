// Stand-in for Brigadier's CommandDispatcher: only what Bee Workforce and the host use.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree and runs command lines against it. */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown command");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    private static final SimpleCommandExceptionType INCOMPLETE_COMMAND = simple("Unknown or incomplete command, see below for error");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** How far a line was parsed: the deepest node reached, the arguments so far, and the error that stopped it. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor, CommandSyntaxException error) {
    }

    /** Adds the command under the root, merged into a command of the same name; returns the node now in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /**
     * Parses the line and runs the command of the node it ends on. Fails with "Unknown command" when
     * the first word matches no command the source may use, with an argument type's own error when
     * that is the only reason parsing stopped, with "Incorrect argument for command" for any other
     * input left over, and with "Unknown or incomplete command, see below for error" when the line
     * ends on a node without a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseChildren(root, input, 0, source, new HashMap<>());
        StringReader at = new StringReader(input);
        at.setCursor(parse.cursor());
        if (parse.cursor() < input.length()) {
            if (parse.error() != null) {
                throw parse.error();
            }
            throw (parse.node() == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(at);
        }
        if (parse.node().getCommand() == null) {
            throw INCOMPLETE_COMMAND.createWithContext(at);
        }
        return parse.node().getCommand().run(new CommandContext<>(source, input, parse.arguments()));
    }

    /**
     * Parses the children of {@code node} from {@code cursor}, the start of the next word. A literal
     * child equal to that word is the only candidate; otherwise every argument child is tried. Hidden
     * children (requirement failed) are skipped. A child's branch that reaches the end of the input on
     * a command wins at once; otherwise the first that reaches the end, else the one that got furthest.
     */
    private Parse<S> parseChildren(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> arguments) {
        if (cursor >= input.length()) {
            return new Parse<>(node, arguments, cursor, null);
        }
        Parse<S> best = null;
        List<CommandSyntaxException> errors = new ArrayList<>();
        for (CommandNode<S> child : candidates(node, input, cursor)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            int next = reader.canRead() ? reader.getCursor() + 1 : reader.getCursor();
            Parse<S> parse = parseChildren(child, input, next, source, childArguments);
            boolean complete = parse.cursor() >= input.length();
            if (complete && parse.node().getCommand() != null) {
                return parse;
            }
            if (best == null || complete && best.cursor() < input.length() || parse.cursor() > best.cursor()) {
                best = parse;
            }
        }
        if (best != null) {
            return best;
        }
        return new Parse<>(node, arguments, cursor, errors.size() == 1 ? errors.get(0) : null);
    }

    private List<CommandNode<S>> candidates(CommandNode<S> node, String input, int cursor) {
        int end = input.indexOf(' ', cursor);
        String word = input.substring(cursor, end < 0 ? input.length() : end);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }
}
