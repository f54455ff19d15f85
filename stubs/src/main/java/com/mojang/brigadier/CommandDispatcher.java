// Stand-in for Mojang's brigadier: holds the command tree and runs commands typed as text.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command to the root; a command already registered under the same name is merged into. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Runs the input (no leading slash, tokens separated by single spaces) and returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip(); // the space after the previous token
            }
            node = parseChild(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input,
                reader.getCursor());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Reads the next token as a child of the node: literals first, then arguments; leaves the cursor at a space or the end. */
    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.canUse(source) && child.getName().equals(word)) {
                return child;
            }
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                    }
                    arguments.put(child.getName(), value);
                    return child;
                } catch (CommandSyntaxException e) {
                    if (error == null) {
                        error = e;
                    }
                }
            }
        }
        if (error != null) {
            throw error;
        }
        String message = node == root ? "Unknown or incomplete command, see below for error"
            : "Incorrect argument for command";
        throw new CommandSyntaxException(message, reader.getString(), start);
    }
}
