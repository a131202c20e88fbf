// Stand-in for Brigadier's CommandSyntaxException: input the command tree can't take, with a readable message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier builds this exception from an exception type and a message. This stub takes a
     * plain string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
