// Stand-in for Mojang's brigadier: a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed by the input up to the error position when it is known. */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (input == null || cursor < 0) {
            return message;
        }
        return message + " at position " + cursor + ": "
            + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
