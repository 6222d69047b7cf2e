/* Stand-in for Minecraft's Blocks: the registered blocks that the mod and the server name. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {

	private Blocks() {
	}

	public static final Block AIR = get("air");
	public static final Block DIRT = get("dirt");
	public static final Block STONE = get("stone");
	public static final Block OAK_LOG = get("oak_log");
	public static final Block SAND = get("sand");
	public static final Block GRAVEL = get("gravel");
	public static final Block NETHERRACK = get("netherrack");
	public static final Block DIAMOND_ORE = get("diamond_ore");
	public static final Block GLASS = get("glass");
	public static final Block OAK_LEAVES = get("oak_leaves");
	public static final Block COAL_ORE = get("coal_ore");
	public static final Block SHORT_GRASS = get("short_grass");
	public static final Block BEDROCK = get("bedrock");

	/**
	 * Only looks blocks up in the registry, whereas Minecraft's Blocks creates and registers each
	 * block.
	 */
	private static Block get(final String name) {
		return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(name));
	}
}
