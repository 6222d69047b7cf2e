/* Stand-in for Minecraft's RandomSource: a level's source of random numbers, java.util.Random here. */
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {
}
