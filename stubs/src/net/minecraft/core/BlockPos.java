/* Stand-in for Minecraft's BlockPos: the integer position of a block, and its mutable form. */
package net.minecraft.core;

public class BlockPos {

	protected int x;
	protected int y;
	protected int z;

	public BlockPos(final int x, final int y, final int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	/**
	 * Always copies in this stub; Minecraft's plain BlockPos returns itself, and only
	 * MutableBlockPos copies.
	 */
	public BlockPos immutable() {
		return new BlockPos(x, y, z);
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
	}

	@Override
	public int hashCode() {
		return (y + z * 31) * 31 + x;
	}

	@Override
	public String toString() {
		return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
	}

	public static class MutableBlockPos extends BlockPos {

		public MutableBlockPos() {
			super(0, 0, 0);
		}

		public MutableBlockPos set(final int x, final int y, final int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}
	}
}
