// Stand-in for Minecraft's Player: the supertype of ServerPlayer that the login event hands out.
package net.minecraft.world.entity.player;

public class Player {
}
