/* Stand-in for Minecraft's Block: a block type with its vanilla drops, and what a player's break of it does. */
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {

	private final List<Item> drops;
	private final BlockState defaultState = new BlockState(this);

	public Block(final List<Item> drops) {
		this.drops = drops;
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	/** The item of the same id, or air for a block with no item. */
	public Item asItem() {
		final Item item = BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(this));
		return item == null ? Items.AIR : item;
	}

	/** The vanilla drops of the block, a stack of one for each. */
	public static List<ItemStack> getDrops(final BlockState state, final ServerLevel level, final BlockPos pos,
			final BlockEntity blockEntity) {
		return state.getBlock().drops.stream().map(ItemStack::new).toList();
	}

	/** Vanilla: the block's drops fall at its centre after a player broke it. */
	public void playerDestroy(final ServerLevel level, final ServerPlayer player, final BlockPos pos, final BlockState state,
			final BlockEntity blockEntity, final ItemStack tool) {
		for (final ItemStack drop : getDrops(state, level, pos, blockEntity)) {
			level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
		}
	}
}
