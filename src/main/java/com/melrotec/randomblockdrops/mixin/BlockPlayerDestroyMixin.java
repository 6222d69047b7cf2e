/*
 * Replaces what a player's block break drops on the server with one randomly rolled item. The hook
 * runs at the head of Block.playerDestroy and cancels it, so the original method body is skipped.
 * It then plays an experience pickup sound, rolls an item from RandomItemPool, and spawns it at
 * the block's centre. Each step is counted in DropStats.
 */
package com.melrotec.randomblockdrops.mixin;

import com.melrotec.randomblockdrops.DropStats;
import com.melrotec.randomblockdrops.RandomBlockDrops;
import com.melrotec.randomblockdrops.RandomItemPool;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Block.class)
public abstract class BlockPlayerDestroyMixin {
    // Values are not a config option. Change them here and rebuild if desired.
    private static final float EXP_SOUND_VOLUME = 0.7f;
    private static final float EXP_SOUND_PITCH_MIN = 0.85f;
    /**
     * The pitch is drawn uniformly between these bounds, so a nextFloat of 0.5 gives 0.85 + 0.5 *
     * 0.3 = 1.0.
     */
    private static final float EXP_SOUND_PITCH_MAX = 1.15f;

    @Inject(method = "playerDestroy", at = @At("HEAD"), cancellable = true)
    private void randomBlockDrops$replaceDrops(
        ServerLevel level,
        ServerPlayer player,
        BlockPos pos,
        BlockState state,
        BlockEntity blockEntity,
        ItemStack tool,
        CallbackInfo ci) {
        DropStats.recordHookInvocation();
        // Cancelling before the try means the original body stays skipped even if a later step
        // throws or returns early.
        ci.cancel();

        try {
            level.playSound(
                null,
                pos,
                SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS,
                EXP_SOUND_VOLUME,
                EXP_SOUND_PITCH_MIN + level.getRandom().nextFloat() * (EXP_SOUND_PITCH_MAX - EXP_SOUND_PITCH_MIN));

            Item item = RandomItemPool.roll(level.getRandom());
            // The attempt is counted before the game rule check, so it is recorded even when block
            // drops are off.
            DropStats.recordSpawnAttempt(RandomItemPool.idOf(item));
            ItemStack drop = new ItemStack(item);
            // The sound and the roll have already happened by this point.
            if (!level.getGameRules().get(GameRules.BLOCK_DROPS)) {
                return;
            }

            ItemEntity entity = new ItemEntity(
                level,
                pos.getX() + 0.5,
                pos.getY() + 0.5,
                pos.getZ() + 0.5,
                drop);
            entity.setDefaultPickUpDelay();
            // A refused entity is only counted here, not logged.
            if (!level.addFreshEntity(entity)) {
                DropStats.recordCreateFailure();
            }
        } catch (RuntimeException spawnFailure) {
            // Catching RuntimeException keeps a failed spawn from escaping the hook.
            DropStats.recordSpawnFailure(spawnFailure);
            RandomBlockDrops.LOGGER.error("Failed to spawn a random drop for {} at {}", state, pos, spawnFailure);
        }
    }
}
