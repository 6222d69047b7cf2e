package com.melrotec.randomblockdrops;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point and shared constants for the Random Drops+ mod, which drops a
 * random item from {@link RandomItemPool} when a block is broken.
 */
public final class RandomBlockDrops implements ModInitializer {

	public static final String MOD_ID = "random-block-drops";
	public static final String MOD_NAME = "Random Drops+";
	public static final String AUTHOR = "ExampleAuthor";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("{} (by {}) loading on Minecraft 26.3 / Fabric", MOD_NAME, AUTHOR);
		// Calling size() here builds the item pool at startup, so an empty pool fails loading
		// instead of the first block break.
		final int poolSize = RandomItemPool.size();
		LOGGER.info("{} ready - {} possible drops in the pool", MOD_NAME, poolSize);

		/* Opt-in self test: run with   -Drandomblockdrops.selftest=true   */
		if (RandomBlockDropsSelfTest.enabled()) {
			// Registered only when the self-test property is set, so a normal server never runs
			// the test or halts.
			ServerLifecycleEvents.SERVER_STARTED.register(server -> {
				final boolean ok = RandomBlockDropsSelfTest.run(server);
				LOGGER.info("{} self test overall: {}", MOD_NAME, ok ? "PASS" : "FAIL");
				// Stops the server after the test, so a self-test launch always ends after one run
				// whatever the result.
				server.halt(false);
			});
		}
	}
}
