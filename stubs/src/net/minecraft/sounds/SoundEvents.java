/* Stand-in for Minecraft's SoundEvents: the game's sounds that the mod plays. */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {

	private SoundEvents() {
	}

	public static final SoundEvent EXPERIENCE_ORB_PICKUP =
			new SoundEvent(Identifier.withDefaultNamespace("entity.experience_orb.pickup"));
}
