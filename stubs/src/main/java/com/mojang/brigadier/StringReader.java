// Stand-in for Brigadier's StringReader: a command line and the cursor its arguments are read from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skipWhitespace() {
        while (canRead() && string.charAt(cursor) == ' ') {
            cursor++;
        }
    }

    /** Reads up to the next space; the word is empty when nothing stands here. */
    public String readUnquotedString() {
        // Unlike Brigadier, which allows only 0-9A-Za-z_-.+, this reads everything but spaces.
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public double readDouble() throws CommandSyntaxException {
        String word = readUnquotedString();
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number but found '" + word + "'");
        }
    }
}
