// Stand-in for Minecraft's ServerOpList: each op's entry, by profile.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ServerOpList {
    private final Map<UUID, ServerOpListEntry> entries = new HashMap<>();

    /**
     * Unlike the game's op list, this writes no ops.json.
     */
    public void add(GameProfile profile, int level) {
        entries.put(profile.getId(), new ServerOpListEntry(level));
    }

    public ServerOpListEntry m_11388_(GameProfile profile) {
        return entries.get(profile.getId());
    }
}
