package com.melrotec.randomblockdrops;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Thread-safe counters recording how often the drop hook ran, how many
 * random items were rolled and which failures occurred.
 */
public final class DropStats {

	private DropStats() {
	}

	private static final AtomicInteger HOOK_INVOCATIONS = new AtomicInteger();
	private static final AtomicInteger SPAWN_ATTEMPTS = new AtomicInteger();
	private static final AtomicInteger SPAWN_FAILURES = new AtomicInteger();
	private static final AtomicInteger CREATE_FAILURES = new AtomicInteger();
	/**
	 * Starts as "(none)" rather than null, so callers can compare it with equals without a null
	 * check.
	 */
	private static final AtomicReference<String> LAST_ROLLED = new AtomicReference<>("(none)");
	private static final AtomicReference<String> LAST_ERROR = new AtomicReference<>("(none)");

	/* Ring buffer of recently rolled ids, used for the diversity stat. */
	private static final int HISTORY_SIZE = 512;
	private static final String[] HISTORY = new String[HISTORY_SIZE];
	private static final AtomicInteger HISTORY_COUNT = new AtomicInteger();

	public static void recordHookInvocation() {
		HOOK_INVOCATIONS.incrementAndGet();
	}

	/** Called immediately before the item entity spawn is attempted. */
	public static void recordSpawnAttempt(final String rolledId) {
		SPAWN_ATTEMPTS.incrementAndGet();
		LAST_ROLLED.set(rolledId);
		// The counter only grows, so slots are reused modulo 512: the 513th roll overwrites slot 0
		// and the history keeps the latest 512 ids.
		final int slot = HISTORY_COUNT.getAndIncrement() % HISTORY_SIZE;
		// The slot write is a plain array store, not atomic with the counter, so a concurrent
		// reader may see an older id or null in that slot.
		HISTORY[slot] = rolledId;
	}

	public static void recordSpawnFailure(final Throwable error) {
		SPAWN_FAILURES.incrementAndGet();
		// A null throwable is recorded as "(null)" so lastError never returns null.
		LAST_ERROR.set(error == null ? "(null)" : error.toString());
	}

	public static void recordCreateFailure() {
		CREATE_FAILURES.incrementAndGet();
	}

	public static int hookInvocations() {
		return HOOK_INVOCATIONS.get();
	}

	public static int spawnAttempts() {
		return SPAWN_ATTEMPTS.get();
	}

	public static int spawnFailures() {
		return SPAWN_FAILURES.get();
	}

	public static int createFailures() {
		return CREATE_FAILURES.get();
	}

	public static String lastRolled() {
		return LAST_ROLLED.get();
	}

	public static String lastError() {
		return LAST_ERROR.get();
	}

	/** Distinct ids among the most recent {@value #HISTORY_SIZE} rolls. */
	public static Set<String> distinctRecentRolls() {
		final Set<String> seen = new HashSet<>();
		// Before 512 rolls only the first slots were written; after that every slot holds one of
		// the latest rolls.
		final int filled = Math.min(HISTORY_COUNT.get(), HISTORY_SIZE);
		for (int i = 0; i < filled; i++) {
			// Null entries are skipped because a slot may be claimed by the counter before its id
			// is stored.
			if (HISTORY[i] != null) seen.add(HISTORY[i]);
		}
		return seen;
	}

	public static int recordedRolls() {
		// Capped at the buffer size, so this is the number of ids distinctRecentRolls looks at,
		// not the lifetime total.
		return Math.min(HISTORY_COUNT.get(), HISTORY_SIZE);
	}
}
