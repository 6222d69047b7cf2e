/* Stand-in for Minecraft's Items: the registered items that the mod names. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {

	private Items() {
	}

	public static final Item AIR = get("air");
	public static final Item BARRIER = get("barrier");
	public static final Item LIGHT = get("light");
	public static final Item STRUCTURE_VOID = get("structure_void");
	public static final Item COMMAND_BLOCK = get("command_block");
	public static final Item JIGSAW = get("jigsaw");
	public static final Item DEBUG_STICK = get("debug_stick");
	public static final Item DIAMOND = get("diamond");

	/**
	 * Only looks items up, whereas Minecraft's Items creates and registers each one.
	 */
	private static Item get(final String name) {
		return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(name));
	}
}
