/*
 * Drives the mod through the launcher and the console server: serve feeds commands on standard
 * input and captures everything printed, and the tests match the sound and item-entity lines that
 * the level prints after a setblock and a break. RandomItemPool and DropStats are read through
 * static calls, so their state carries over between tests in this JVM, and the counter tests
 * compare values from before and after. The self test runs in a child JVM and is judged from its
 * log. Other tests call the pool, playerDestroy on a custom level, or DropStats directly, with no
 * server.
 */
package com.melrotec.randomblockdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs under the stand-in loader (the JVM's system class loader here, as in the start), so
 * {@code Block.playerDestroy} is woven by the real Mixin library.
 */
class RandomBlockDropsTest {

	/**
	 * Matches the line printed for the pickup sound at block 3, 64, -2 and captures its pitch, so
	 * "pitch 1.02" yields 1.02.
	 */
	private static final Pattern SOUND = Pattern.compile(
			"Played sound minecraft:entity\\.experience_orb\\.pickup at 3, 64, -2 \\(PLAYERS, volume 0\\.7, pitch ([0-9.]+)\\)");
	/**
	 * Captures the item id and the position text of an added item entity; the x1 count and pickup
	 * delay 10 must match as well.
	 */
	private static final Pattern ADDED = Pattern.compile("Added item entity (\\S+) x1 at (.*), pickup delay 10");

	/**
	 * Without these entries the lookups in theDenyRulesKeepTechnicalItemsOut would return null,
	 * and contains(null) being false would pass that test whatever the deny patterns do.
	 */
	@BeforeAll
	static void registerIdsThatOnlyThePatternsDeny() {
		// No item of the game's list ends so; another mod's could, before the pool is built.
		for (final String name : List.of("tube_coral_wall_fan", "red_candle_cake")) {
			BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item());
		}
	}

	/** Starts the mod and the server as the README's start does, with these console lines. */
	private static String serve(final String... console) throws Exception {
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		final PrintStream out = System.out;
		final PrintStream err = System.err;
		final InputStream in = System.in;
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		// System.out is already the capture stream at this point, so error output lands in the
		// same buffer, interleaved in print order.
		System.setErr(System.out);
		// There is one command per line. After the last one, readLine reaches end of input, which
		// ends the server's loop so that main returns.
		System.setIn(new ByteArrayInputStream(String.join("\n", console).getBytes(StandardCharsets.UTF_8)));
		try {
			Launcher.main(new String[0]);
		} finally {
			// Restored even if the launch throws, so later tests do not keep printing into this
			// test's buffer.
			System.setOut(out);
			System.setErr(err);
			System.setIn(in);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	private static long count(final Pattern pattern, final String output) {
		// Counts the non-overlapping matches anywhere in the output.
		return pattern.matcher(output).results().count();
	}

	@Test
	void loadingBuildsThePoolAndLogsItsSize() throws Exception {
		final String output = serve();
		assertTrue(RandomItemPool.size() > 1000);
		// The size in the ready line must equal the pool's size as read afterwards.
		assertTrue(output.contains("Random Drops+ ready - " + RandomItemPool.size() + " possible drops in the pool"), output);
	}

	@Test
	void aBreakPlaysTheSoundAndDropsOnePoolItemAtTheCentreInsteadOfTheLoot() throws Exception {
		final String output = serve("setblock 3 64 -2 dirt", "break 3 64 -2");
		final Matcher sound = SOUND.matcher(output);
		assertTrue(sound.find(), output);
		final float pitch = Float.parseFloat(sound.group(1));
		// The pitch must lie in 0.85 to 1.15, both ends included.
		assertTrue(pitch >= 0.85f && pitch <= 1.15f, output);
		// A single added entity in total means the dirt's own drops were not spawned.
		assertEquals(1, count(Pattern.compile("Added item entity"), output), "one drop and no vanilla loot: " + output);
		final Matcher added = ADDED.matcher(output);
		assertTrue(added.find(), output);
		final String id = added.group(1);
		// The block's centre: 3 + 0.5, 64 + 0.5 and -2 + 0.5 give 3.5, 64.5, -1.5.
		assertEquals("3.5, 64.5, -1.5", added.group(2));
		// The spawned id is the one last recorded as rolled, and it must belong to the pool.
		assertEquals(id, DropStats.lastRolled());
		assertTrue(RandomItemPool.items().stream().anyMatch(item -> RandomItemPool.idOf(item).equals(id)));
	}

	@Test
	void theSelfTestPassesAndHaltsTheServer() throws Exception {
		// Check C reads the failure counters of the whole run, so the self test gets a JVM of its own.
		final File log = File.createTempFile("selftest", ".log");
		log.deleteOnExit();
		final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Passes on this JVM's system class loader class and class path, so the child loads and
		// weaves the mod the same way; error output is merged into the log file.
		final Process server = new ProcessBuilder(java, "-Djava.system.class.loader=" + ClassLoader.getSystemClassLoader().getClass().getName(),
				"-Drandomblockdrops.selftest=true", "-cp", System.getProperty("java.class.path"), Launcher.class.getName())
				.redirectErrorStream(true).redirectOutput(log).start();
		// Standard input stays open: the server must halt by itself.
		final boolean halted = server.waitFor(60, TimeUnit.SECONDS);
		// Kills a child that is still running after the timeout; on one that has already exited
		// this has no effect.
		server.destroyForcibly();
		final String output = Files.readString(log.toPath());
		assertTrue(halted, output);
		assertTrue(output.contains("Random Drops+ self test overall: PASS"), output);
		// Any FAIL anywhere in the log fails the test, even when the overall line says PASS.
		assertFalse(output.contains("FAIL"), output);
	}

	@Test
	void theDenyRulesKeepTechnicalItemsOut() {
		for (final String denied : List.of("barrier", "infested_stone", "petrified_oak_slab", "pig_spawn_egg",
				"tube_coral_wall_fan", "red_candle_cake")) {
			final Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(denied));
			assertFalse(RandomItemPool.items().contains(item), denied);
		}
		for (final String kept : List.of("diamond", "light_blue_wool")) {
			assertTrue(RandomItemPool.items().contains(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(kept))), kept);
		}
		// An item that was never registered has no key, and idOf reports it as unregistered.
		assertEquals("unregistered", RandomItemPool.idOf(new Item()));
	}

	@Test
	void aRollIsAlwaysAPoolItemFromFirstToLast() {
		final List<Item> pool = RandomItemPool.items();
		// A source that answers 0 must give the first pool item. One that answers bound - 1 must
		// give the last, which holds only if roll passes the pool's size as the bound: with size
		// 1200, the answer 1199 picks index 1199.
		assertEquals(pool.get(0), RandomItemPool.roll(new RandomSource() {
			@Override
			public int nextInt(final int bound) {
				return 0;
			}
		}));
		assertEquals(pool.get(pool.size() - 1), RandomItemPool.roll(new RandomSource() {
			@Override
			public int nextInt(final int bound) {
				return bound - 1;
			}
		}));
	}

	@Test
	void withBlockDropsOffTheRollIsCountedAndNothingSpawns() throws Exception {
		// DropStats is shared by every test in this JVM, so its counters are compared before and
		// after.
		final int attempts = DropStats.spawnAttempts();
		final String output = serve("gamerule block_drops false", "setblock 3 64 -2 stone", "break 3 64 -2");
		assertEquals(1, count(SOUND, output), output);
		// There is no added, refused or discarded item entity line at all.
		assertFalse(output.contains("item entity"), output);
		// The roll still counts as one spawn attempt even though block drops are off.
		assertEquals(attempts + 1, DropStats.spawnAttempts());
		assertTrue(RandomItemPool.items().stream().anyMatch(item -> RandomItemPool.idOf(item).equals(DropStats.lastRolled())));
	}

	@Test
	void aRefusedItemEntityIsACreateFailure() throws Exception {
		final int failures = DropStats.createFailures();
		// The entity's y of 400.5 is at least 320, one above the level's top of 319, so the entity
		// is refused and counted as a create failure.
		final String output = serve("setblock 0 400 0 stone", "break 0 400 0");
		assertEquals(1, count(Pattern.compile("Refused item entity"), output), output);
		assertEquals(failures + 1, DropStats.createFailures());
	}

	@Test
	void aRuntimeFailureIsCountedAndLoggedNotRethrownAndTheLootStaysCancelled() {
		final int failures = DropStats.spawnFailures();
		// A one-element array, so that the anonymous level can count its calls.
		final int[] spawns = {0};
		final ServerLevel level = new ServerLevel() {
			@Override
			public boolean addFreshEntity(final ItemEntity entity) {
				spawns[0]++;
				throw new IllegalStateException("entity limit reached");
			}
		};
		final ByteArrayOutputStream logged = new ByteArrayOutputStream();
		final PrintStream err = System.err;
		System.setErr(new PrintStream(logged, true, StandardCharsets.UTF_8));
		try {
			final BlockPos pos = new BlockPos(1, 70, 1);
			// Called directly rather than through the server; if the exception escaped, the test
			// would fail here.
			Blocks.DIRT.playerDestroy(level, null, pos, Blocks.DIRT.defaultBlockState(), null, ItemStack.EMPTY);
		} finally {
			System.setErr(err);
		}
		// Exactly one addFreshEntity call, the random drop's; there is no second call for the
		// dirt's loot.
		assertEquals(1, spawns[0]);
		assertEquals(failures + 1, DropStats.spawnFailures());
		// The error is stored as the exception's class name, a colon and its message.
		assertEquals("java.lang.IllegalStateException: entity limit reached", DropStats.lastError());
		assertTrue(logged.toString(StandardCharsets.UTF_8)
				.contains("Failed to spawn a random drop for Block{minecraft:dirt} at BlockPos{x=1, y=70, z=1}"));
	}

	@Test
	void theHistoryKeepsTheLatest512RollsAndANullErrorIsNamed() {
		// Fills the history to its limit of 512 with distinct ids, which pushes out any rolls left
		// by earlier tests.
		for (int i = 0; i < 512; i++) DropStats.recordSpawnAttempt("test:" + i);
		assertEquals(512, DropStats.recordedRolls());
		assertEquals(512, DropStats.distinctRecentRolls().size());
		// The 513th record evicts the oldest one, test:0, so the count stays at 512.
		DropStats.recordSpawnAttempt("test:513th");
		assertEquals(512, DropStats.recordedRolls());
		assertTrue(DropStats.distinctRecentRolls().contains("test:513th"));
		assertFalse(DropStats.distinctRecentRolls().contains("test:0"));
		// A null error is stored as the text (null).
		DropStats.recordSpawnFailure(null);
		assertEquals("(null)", DropStats.lastError());
	}
}
