/* Stand-in for Minecraft's ItemEntity: an item stack lying in a level. */
package net.minecraft.world.entity.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public class ItemEntity {

	private static final int DEFAULT_PICKUP_DELAY = 10;

	private final ServerLevel level;
	private final double x;
	private final double y;
	private final double z;
	private final ItemStack item;
	private int pickupDelay;

	/**
	 * Unlike Minecraft's constructor, which gives the new item a small random motion, this one
	 * sets no motion.
	 */
	public ItemEntity(final ServerLevel level, final double x, final double y, final double z, final ItemStack item) {
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
		this.item = item;
	}

	public void setDefaultPickUpDelay() {
		pickupDelay = DEFAULT_PICKUP_DELAY;
	}

	public double getY() {
		return y;
	}

	public void discard() {
		level.removeEntity(this);
	}

	@Override
	public String toString() {
		return BuiltInRegistries.ITEM.getKey(item.getItem()) + " x" + item.getCount()
				+ " at " + x + ", " + y + ", " + z + ", pickup delay " + pickupDelay;
	}
}
