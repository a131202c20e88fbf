// Stand-in for Minecraft's ServerOpListEntry: an op's permission level.
package net.minecraft.server.players;

public record ServerOpListEntry(int level) {
    public int m_11363_() {
        return level;
    }
}
