package com.melrotec.randomblockdrops;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Builds and serves the pool of items the mod is allowed to drop on a block
 * break. The draw is uniformly random across the pool, independent of the
 * broken block.
 *
 * <h2>Exclusion rules</h2>
 * Every registered item except air is checked against:
 *
 * <ol>
 *   <li><b>Deny-ids:</b> exact item ids that should never be a block-break
 *       reward.</li>
 *   <li><b>Deny-prefixes:</b> id prefixes whose items stay out.</li>
 *   <li><b>Deny-patterns:</b> regexes for classes of id that stay out:
 *       spawn eggs, light/structure ids, wall fans and candle cakes.</li>
 * </ol>
 */
public final class RandomItemPool {

	private RandomItemPool() {
	}

	/* --------------------------------------------------------------- *
	   Hard-coded deny rules.                                           */

	/* Exact item ids that are blocked. */
	private static final Set<String> DENY_EXACT = Set.of(
			"minecraft:air",
			"minecraft:barrier",
			"minecraft:light",
			"minecraft:debug_stick",
			"minecraft:command_block",
			"minecraft:chain_command_block",
			"minecraft:repeating_command_block",
			"minecraft:command_block_minecart",
			"minecraft:structure_block",
			"minecraft:structure_void",
			"minecraft:jigsaw",
			"minecraft:spawner",
			"minecraft:budding_amethyst",
			"minecraft:reinforced_deepslate",
			"minecraft:knowledge_book"
	);

	/* Prefix deny rules, matched as literal starts-with of the full id. */
	private static final String[] DENY_PREFIX = {
			"minecraft:infested_",
			"minecraft:petrified_"
	};

	/* Regexes matched against the full id. */
	private static final Pattern[] DENY_PATTERN = {
			/* Spawn eggs.                                                  */
			Pattern.compile("^minecraft:.*_spawn_egg$"),
			/* The light block and ids starting with structure_.            */
			Pattern.compile("^minecraft:(light|structure_.*)$"),
			/* Wall fans.                                                   */
			Pattern.compile("^minecraft:.*_wall_fan$"),
			/* Coloured candle cakes.                                       */
			Pattern.compile("^minecraft:.*_candle_cake$")
	};

	/* Lazily built, cached pool; volatile for the double-checked
	   initialisation in items(). */
	private static volatile List<Item> pool;

	public static int size() {
		return items().size();
	}

	public static List<Item> items() {
		// Reads the volatile field once into a local, so the fast path costs one volatile read and
		// returns a fully built list.
		List<Item> local = pool;
		if (local == null) {
			synchronized (RandomItemPool.class) {
				local = pool;
				if (local == null) {
					// Assigned only after buildPool returns, so other threads never see a partly
					// built pool; if building throws, pool stays null and the next call tries
					// again.
					pool = local = buildPool();
				}
			}
		}
		return local;
	}

	/* --------------------------------------------------------------- */

	private static List<Item> buildPool() {
		final List<Item> allowed = BuiltInRegistries.ITEM.stream()
				.filter(item -> item != Items.AIR)
				.filter(RandomItemPool::isAllowed)
				.toList();
		// An empty pool would make roll() call nextInt(0), which throws, so the failure is raised
		// here with a clearer message.
		if (allowed.isEmpty()) {
			throw new IllegalStateException(
					"Random Drops+ built an empty item pool - the deny rules are too broad");
		}
		return allowed;
	}

	/** Applies the deny rules to one item; runs once per registered item when the pool is built. */
	private static boolean isAllowed(final Item item) {
		final Identifier key = BuiltInRegistries.ITEM.getKey(item);
		// An item with no registry key is left out of the pool.
		if (key == null) return false;
		final String id = key.toString();

		if (DENY_EXACT.contains(id)) return false;
		// Prefixes match from the start of the full id, so they must include the "minecraft:"
		// namespace.
		for (final String p : DENY_PREFIX) if (id.startsWith(p)) return false;
		for (final Pattern pattern : DENY_PATTERN) if (pattern.matcher(id).matches()) return false;
		return true;
	}

	/** Draw one uniformly random pool item using the given random source. */
	public static Item roll(final RandomSource random) {
		final List<Item> local = items();
		// nextInt(size) gives 0 to size-1, so each pool item is equally likely; for a pool of 1000
		// each has a 1-in-1000 chance.
		return local.get(random.nextInt(local.size()));
	}

	public static String idOf(final Item item) {
		final Identifier key = BuiltInRegistries.ITEM.getKey(item);
		// Unregistered items give "unregistered" instead of throwing, so log output still works.
		return key == null ? "unregistered" : key.toString().toLowerCase(Locale.ROOT);
	}
}
