package com.melrotec.randomblockdrops;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * In-game self test for the mod, enabled with
 * {@code -Drandomblockdrops.selftest=true} on the server and run once the
 * server is up. It checks:
 *
 * <p><b>A.</b> The pool is sane - technical items are excluded and the pool
 * is large enough.</p>
 *
 * <p><b>B.</b> Vanilla {@code Block.getDrops(...)} still reports normal loot
 * for a set of probe blocks.</p>
 *
 * <p><b>C.</b> Every simulated block break produces exactly one item roll,
 * without spawn exceptions or refused entities.</p>
 *
 * <p><b>D.</b> The rolled items are varied and do not match the broken
 * block's own item.</p>
 */
public final class RandomBlockDropsSelfTest {

	private RandomBlockDropsSelfTest() {
	}

	private static final List<Block> PROBE_BLOCKS = List.of(
			Blocks.DIRT, Blocks.STONE, Blocks.OAK_LOG, Blocks.SAND,
			Blocks.GRAVEL, Blocks.NETHERRACK, Blocks.DIAMOND_ORE, Blocks.GLASS);

	public static boolean enabled() {
		return Boolean.getBoolean("randomblockdrops.selftest");
	}

	public static boolean run(final MinecraftServer server) {
		RandomBlockDrops.LOGGER.info("=== {} self test ===", RandomBlockDrops.MOD_NAME);
		boolean ok = true;

		final ServerLevel level = server.overworld();
		// Without the overworld there is nowhere to build the platform, so the run fails at once.
		if (level == null) {
			RandomBlockDrops.LOGGER.error("self test: no overworld ServerLevel available");
			return false;
		}

		/* ---------- A. the pool is sane ---------- */

		final int poolSize = RandomItemPool.size();
		RandomBlockDrops.LOGGER.info("self test: drop pool size = {}", poolSize);
		// Fewer than 100 items means the deny rules removed far too much; check D also needs at
		// least 100 distinct rolls.
		if (poolSize < 100) {
			RandomBlockDrops.LOGGER.error("self test: pool suspiciously small ({})", poolSize);
			ok = false;
		}

		/* Build the platform the probe blocks are placed on. */

		final BlockPos pos = buildTestPlatform(level);

		// The gamerule read and write are wrapped so a failure here only logs a warning and the
		// remaining checks still run.
		try {
			final GameRules rules = level.getGameRules();
			final Boolean blockDrops = rules.get(GameRules.BLOCK_DROPS);
			RandomBlockDrops.LOGGER.info("self test: doBlockDrops = {}", blockDrops);
			if (!Boolean.TRUE.equals(blockDrops)) {
				/* Enable block drops explicitly for this self test. */
				rules.set(GameRules.BLOCK_DROPS, Boolean.TRUE, server);
				RandomBlockDrops.LOGGER.info("self test: enabled doBlockDrops for this run");
			}
		} catch (final RuntimeException e) {
			RandomBlockDrops.LOGGER.warn("self test: could not read/apply the doBlockDrops gamerule", e);
		}

		// Each check runs even after an earlier failure, because &= keeps evaluating its
		// right-hand side; the log reports every result.
		ok &= checkExcludedItems();
		ok &= checkEntityCreationWorks(level, pos);
		ok &= checkVanillaDropBaseline(level, pos);
		// C must come before D: it checks the failure counters, which only grow, while D adds
		// another 200 rolls to the history.
		ok &= checkEveryBreakRollsOneItem(level, pos);
		ok &= checkDropsAreBlockIndependent(level, pos);
		ok &= checkHookApplied();

		RandomBlockDrops.LOGGER.info("=== {} self test: {} ===",
				RandomBlockDrops.MOD_NAME, ok ? "PASS" : "FAIL");
		return ok;
	}

	/* =============================================================== */

	/** Hard-excluded technical items must never enter the pool. */
	private static boolean checkExcludedItems() {
		final List<Item> pool = RandomItemPool.items();
		final StringBuilder leaks = new StringBuilder();
		int badCount = 0;
		for (final Item item : List.of(
				Items.AIR, Items.BARRIER,
				Items.LIGHT, Items.STRUCTURE_VOID,
				Items.COMMAND_BLOCK, Items.JIGSAW,
				Items.DEBUG_STICK)) {
			if (pool.contains(item)) {
				leaks.append(RandomItemPool.idOf(item)).append(' ');
				badCount++;
			}
		}
		/* Spawn eggs must not be in the pool either; report the first one found. */
		for (final Item item : pool) {
			// Only the first spawn egg is reported; badCount is 1 whether one or many leaked.
			if (RandomItemPool.idOf(item).endsWith("_spawn_egg")) {
				leaks.append(RandomItemPool.idOf(item)).append(' ');
				badCount++;
				break;
			}
		}
		if (badCount > 0) {
			RandomBlockDrops.LOGGER.error("self test FAIL: technical items leaked into the pool: {}", leaks);
			return false;
		}
		RandomBlockDrops.LOGGER.info("self test PASS: no technical items and no spawn eggs in a pool of {}", pool.size());
		return true;
	}

	/** Exercise item entity creation at the test position. */
	private static boolean checkEntityCreationWorks(final ServerLevel level, final BlockPos pos) {
		try {
			final ItemEntity probe = new ItemEntity(
					level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
					new ItemStack(Items.DIAMOND));
			final boolean added = level.addFreshEntity(probe);
			// The probe entity is discarded straight away so it does not stay in the world as a
			// real diamond drop.
			probe.discard();
			if (!added) {
				RandomBlockDrops.LOGGER.error("self test FAIL: the level refused an item entity at the probe position");
				return false;
			}
			RandomBlockDrops.LOGGER.info("self test PASS: the level accepts item entities at the probe position");
			return true;
		} catch (final RuntimeException e) {
			RandomBlockDrops.LOGGER.error("self test FAIL: creating an item entity threw", e);
			return false;
		}
	}

	/** B - vanilla getDrops() still reports loot for the probe blocks. */
	private static boolean checkVanillaDropBaseline(final ServerLevel level, final BlockPos pos) {
		final List<Block> blocks = List.of(Blocks.DIRT, Blocks.STONE, Blocks.OAK_LOG, Blocks.SAND,
				Blocks.GRAVEL, Blocks.NETHERRACK, Blocks.DIAMOND_ORE, Blocks.GLASS,
				Blocks.OAK_LEAVES, Blocks.COAL_ORE, Blocks.SHORT_GRASS, Blocks.BEDROCK);
		int withDrops = 0, withoutDrops = 0;
		final StringBuilder perBlock = new StringBuilder();
		for (final Block block : blocks) {
			final BlockState state = block.defaultBlockState();
			level.setBlockAndUpdate(pos, state);
			// A null entity is passed because no player breaks the block, so loot that depends on
			// the player or tool is not counted.
			final List<ItemStack> vanilla = Block.getDrops(state, level, pos, null);
			if (vanilla.isEmpty()) {
				withoutDrops++;
			} else {
				withDrops++;
				perBlock.append(RandomItemPool.idOf(block.asItem())).append('=');
				for (final ItemStack s : vanilla) {
					perBlock.append(RandomItemPool.idOf(s.getItem())).append('x').append(s.getCount()).append(',');
				}
				perBlock.append(' ');
			}
		}
		RandomBlockDrops.LOGGER.info("self test: vanilla getDrops() baseline over {} blocks - {} with drops, {} with none",
				blocks.size(), withDrops, withoutDrops);
		RandomBlockDrops.LOGGER.info("self test: baseline detail: {}", perBlock.toString().trim());
		// Five of the twelve blocks must drop something; blocks such as bedrock normally drop
		// nothing.
		if (withDrops < 5) {
			RandomBlockDrops.LOGGER.error("self test FAIL: only {} probe blocks report a vanilla drop - baseline too thin to prove anything", withDrops);
			return false;
		}
		RandomBlockDrops.LOGGER.info("self test PASS: vanilla baseline is solid ({} of {} probe blocks drop something normally)",
				withDrops, blocks.size());
		return true;
	}

	/** C - every break rolls exactly one item; failures are counted over the whole run. */
	private static boolean checkEveryBreakRollsOneItem(final ServerLevel level, final BlockPos pos) {
		final int rollsBefore = DropStats.spawnAttempts();
		int breaks = 0;
		for (final Block block : PROBE_BLOCKS) {
			final BlockState state = block.defaultBlockState();
			for (int i = 0; i < 25; i++) {
				level.setBlockAndUpdate(pos, state);
				callPlayerDestroy(level, pos, state);
				breaks++;
			}
		}
		// Only the rolls made during this check are compared: 8 blocks x 25 breaks = 200 breaks
		// must give 200 rolls.
		final int rolls = DropStats.spawnAttempts() - rollsBefore;
		// The failure counters are totals for the whole server run, not just this check, so any
		// earlier failure also fails C.
		final int exceptions = DropStats.spawnFailures();
		final int createFails = DropStats.createFailures();
		RandomBlockDrops.LOGGER.info("self test: {} breaks produced {} item rolls, {} spawn exceptions, {} entities refused",
				breaks, rolls, exceptions, createFails);
		if (rolls != breaks) {
			RandomBlockDrops.LOGGER.error("self test FAIL: {} breaks produced {} rolls (expected exactly one per break)", breaks, rolls);
			return false;
		}
		if (exceptions != 0 || createFails != 0) {
			RandomBlockDrops.LOGGER.error("self test FAIL: {} spawn exceptions and {} refused entities", exceptions, createFails);
			return false;
		}
		RandomBlockDrops.LOGGER.info("self test PASS: exactly one item roll per break, no duplication and no failures");
		return true;
	}

	/**
	 * D - roll results are independent of the broken block and have enough
	 * variety.
	 */
	private static boolean checkDropsAreBlockIndependent(final ServerLevel level, final BlockPos pos) {
		int breaks = 0;
		int sameAsBroken = 0;
		for (final Block block : PROBE_BLOCKS) {
			final BlockState state = block.defaultBlockState();
			final String name = RandomItemPool.idOf(block.asItem());
			for (int i = 0; i < 25; i++) {
				level.setBlockAndUpdate(pos, state);
				callPlayerDestroy(level, pos, state);
				breaks++;
				// Only the last roll is read after each break, which is correct only if one break
				// makes exactly one roll, as check C requires.
				if (DropStats.lastRolled().equals(name)) sameAsBroken++;
			}
		}
		// The history holds the last 512 rolls, so this counts distinct ids from check C's 200
		// breaks and D's 200.
		final int distinct = DropStats.distinctRecentRolls().size();
		RandomBlockDrops.LOGGER.info("self test: {} breaks yielded {} distinct item ids; {} rolls returned the broken block's own item",
				breaks, distinct, sameAsBroken);
		/* The recent rolls must cover a wide range of items. */
		if (distinct < 100) {
			RandomBlockDrops.LOGGER.error("self test FAIL: only {} distinct items in {} breaks - not random enough", distinct, breaks);
			return false;
		}
		/* A few coincidences are allowed, but many repeats of the broken
		   block's own item mean the roll is derived from the block. */
		if (sameAsBroken > 2) {
			RandomBlockDrops.LOGGER.error("self test FAIL: {} rolls returned the broken block's own item - drops look block-derived", sameAsBroken);
			return false;
		}
		RandomBlockDrops.LOGGER.info("self test PASS: drops are block-independent ({} distinct ids across {} breaks)", distinct, breaks);
		return true;
	}

	/** Sanity check that the installed method hook actually executes. */
	private static boolean checkHookApplied() {
		final int invocations = DropStats.hookInvocations();
		final int rolls = DropStats.spawnAttempts();
		// Both counters are lifetime totals, so this passes if the hook ran at any point during
		// the run.
		if (invocations <= 0 || rolls <= 0) {
			RandomBlockDrops.LOGGER.error("self test FAIL: playerDestroy hook ran {} times and reached the spawn call {} times",
					invocations, rolls);
			return false;
		}
		RandomBlockDrops.LOGGER.info("self test PASS: playerDestroy hook ran {} times and reached the spawn call {} times",
				invocations, rolls);
		return true;
	}

	/** Calls Block.playerDestroy directly, without a player or block entity. */
	private static void callPlayerDestroy(final ServerLevel level, final BlockPos pos, final BlockState state) {
		state.getBlock()
				.playerDestroy(level, null, pos, state, null, ItemStack.EMPTY);
	}

	/** Builds a 5x5 stone platform near spawn, clears the layer above it and returns the position above its centre. */
	private static BlockPos buildTestPlatform(final ServerLevel level) {
		int spawnX = 0;
		int spawnZ = 0;
		for (final String method : new String[] {"getSharedSpawnPos", "getSpawnPos"}) {
			try {
				// The spawn getter is looked up by name through reflection; if neither name works,
				// the platform goes at 0,0.
				final Object spawn = level.getClass().getMethod(method).invoke(level);
				if (spawn instanceof BlockPos surface) {
					// Moved 8 blocks off the spawn point, keeping the platform away from the spawn
					// spot itself.
					spawnX = surface.getX() + 8;
					spawnZ = surface.getZ() + 8;
					break;
				}
			} catch (final ReflectiveOperationException ignored) {
				/* Fall back to 0,0 if the spawn getter is not available. */
			}
		}
		// Sixty below the build limit but at least forty above the floor, so the platform is high
		// in the air over most terrain.
		final int solidY = Math.max(level.getMinY() + 40, level.getMaxY() - 60);
		final BlockPos.MutableBlockPos tmp = new BlockPos.MutableBlockPos();
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				tmp.set(spawnX + dx, solidY, spawnZ + dz);
				level.setBlockAndUpdate(tmp, Blocks.STONE.defaultBlockState());
				tmp.set(spawnX + dx, solidY + 1, spawnZ + dz);
				level.setBlockAndUpdate(tmp, Blocks.AIR.defaultBlockState());
			}
		}
		// The returned position is the air block above the centre stone, where the probe blocks
		// are placed.
		return new BlockPos(spawnX, solidY + 1, spawnZ);
	}
}
