/* Stand-in for Minecraft's ServerPlayer: the player who breaks a block at the server console. */
package net.minecraft.server.level;

public class ServerPlayer {
}
