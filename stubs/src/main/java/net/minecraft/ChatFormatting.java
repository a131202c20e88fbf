// Stand-in for Minecraft's ChatFormatting: the colours and styles the mod's messages use.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only these values exist. Minecraft's enum has more.
     */
    DARK_GRAY, GRAY, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, GOLD, BOLD, ITALIC
}
