// Stand-in for Brigadier's CommandSyntaxException: a parse or execution failure with a message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message) {
        super(message);
        this.cursor = -1;
    }

    public CommandSyntaxException(String message, StringReader reader) {
        super(message + " at position " + reader.getCursor() + ": " + reader.getString());
        this.cursor = reader.getCursor();
    }

    public int getCursor() { return cursor; }
}
