/* Stand-in for Minecraft's ItemStack: a count of one item. */
package net.minecraft.world.item;

public final class ItemStack {

	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

	private final Item item;
	/**
	 * Fixed here, whereas Minecraft's stacks can change count.
	 */
	private final int count;

	public ItemStack(final Item item) {
		this(item, 1);
	}

	private ItemStack(final Item item, final int count) {
		this.item = item;
		this.count = count;
	}

	public Item getItem() {
		return item;
	}

	public int getCount() {
		return count;
	}
}
