/*
 * Stand-in for Minecraft's ServerLevel: the overworld's blocks and item entities, its random source
 * and game rules. It prints each sound that it plays and each item entity that it adds, refuses
 * (outside the world's heights) or discards.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel {

	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final List<ItemEntity> entities = new ArrayList<>();
	private final RandomSource random = new RandomSource();
	private final GameRules gameRules = new GameRules();

	public BlockState getBlockState(final BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	public boolean setBlockAndUpdate(final BlockPos pos, final BlockState state) {
		blocks.put(pos.immutable(), state);
		return true;
	}

	public RandomSource getRandom() {
		return random;
	}

	public GameRules getGameRules() {
		return gameRules;
	}

	/**
	 * Fixed to the overworld's defaults; Minecraft takes these heights from the dimension.
	 */
	public int getMinY() {
		return -64;
	}

	public int getMaxY() {
		return 319;
	}

	public void playSound(final ServerPlayer source, final BlockPos pos, final SoundEvent sound, final SoundSource category,
			final float volume, final float pitch) {
		System.out.println("Played sound " + sound.location() + " at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
				+ " (" + category + ", volume " + volume + ", pitch " + pitch + ")");
	}

	public boolean addFreshEntity(final ItemEntity entity) {
		// This height check belongs to the stub alone: Minecraft's addFreshEntity does not refuse
		// entities outside the build heights.
		if (entity.getY() < getMinY() || entity.getY() >= getMaxY() + 1) {
			System.out.println("Refused item entity " + entity + ": outside the world");
			return false;
		}
		entities.add(entity);
		System.out.println("Added item entity " + entity);
		return true;
	}

	public void removeEntity(final ItemEntity entity) {
		if (entities.remove(entity)) System.out.println("Discarded item entity " + entity);
	}
}
