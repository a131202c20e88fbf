// Stand-in for Minecraft's GameProfileCache: the profiles of known players, by UUID and by name.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<UUID, GameProfile> profiles = new HashMap<>();

    public void add(GameProfile profile) {
        profiles.put(profile.getId(), profile);
    }

    public Optional<GameProfile> m_11002_(UUID id) {
        return Optional.ofNullable(profiles.get(id));
    }

    public Optional<GameProfile> get(String name) {
        // Names match case-sensitively here; the game's cache ignores case.
        return profiles.values().stream().filter(profile -> profile.getName().equals(name)).findFirst();
    }
}
