/* Stand-in for Minecraft's SoundSource: the sound category that the mod plays in. */
package net.minecraft.sounds;

public enum SoundSource {
	PLAYERS
}
