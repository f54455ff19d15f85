// Stand-in for Mojang's brigadier: a node whose value is parsed by an ArgumentType.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(name, command, requirement);
        this.type = type;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    /**
     * Brigadier's parse stores the value in a context builder; this one returns it to the caller.
     */
    public T parse(StringReader reader) throws CommandSyntaxException {
        return type.parse(reader);
    }
}
