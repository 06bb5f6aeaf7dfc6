/*
 * After a chunk sets a block state, reports the position to CommandGroups when a command block
 * there became a non-command block on a server level.
 */
package com.example.myfirstmod.mixin;

import com.example.myfirstmod.CommandGroups;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class CommandGroupRemovalMixin {
    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void ccb$removed(BlockPos pos, BlockState state, int flags, CallbackInfoReturnable<BlockState> cir) {
        // The injected method's return value is the state that was replaced.
        BlockState previous = cir.getReturnValue();
        // A null previous state is treated as nothing replaced, so nothing is reported.
        if (previous == null) {
            return;
        }

        if (!(previous.getBlock() instanceof CommandBlock)) {
            return;
        }
        // One command block replaced by another is not a removal.
        if (state.getBlock() instanceof CommandBlock) {
            return;
        }

        // Casting through Object reaches the target chunk; client levels are skipped.
        if (((LevelChunk) (Object) this).getLevel() instanceof ServerLevel level) {
            CommandGroups.blockRemoved(level, pos);
        }
    }
}
