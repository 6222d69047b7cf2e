/* Stand-in for Minecraft's BlockEntity: none of the blocks here has one. */
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
