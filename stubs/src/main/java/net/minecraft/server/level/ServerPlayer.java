// Stand-in for Minecraft's ServerPlayer: a player's profile, level, position and rotation on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final GameProfile profile;
    private ServerLevel level;
    private Vec3 position;
    private float yRot;
    private float xRot;

    public ServerPlayer(MinecraftServer server, GameProfile profile, ServerLevel level, Vec3 position) {
        this.server = server;
        this.profile = profile;
        this.level = level;
        this.position = position;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID m_20148_() {
        return profile.getId();
    }

    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    /** True when the server's op list holds this player at the given level or above. */
    public boolean m_20310_(int level) {
        ServerOpListEntry entry = server.m_6846_().m_11307_().m_11388_(profile);
        return entry != null && entry.m_11363_() >= level;
    }

    public ServerLevel m_9236_() {
        return level;
    }

    public ServerLevel m_284548_() {
        return level;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    /** Moves the player into the given level, at the given position and rotation. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.yRot = yRot;
        this.xRot = xRot;
        m_6021_(x, y, z);
    }

    /** Moves the player within its level. */
    public void m_6021_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }
}
