package com.example.myfirstmod.mixin;

import com.example.myfirstmod.CommandGroups;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BaseCommandBlock;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A stopped command block does not execute: not by its own redstone, nor repeating, nor in a chain. */
@Mixin(CommandBlock.class)
public abstract class CommandBlockStopMixin {
    // Redstone and repeating blocks run through execute, which also starts the chain behind them.
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private void ccb$execute(BlockState state, ServerLevel level, BlockPos pos, BaseCommandBlock commandBlock,
                             boolean hasCommand, CallbackInfo ci) {
        if (CommandGroups.isStopped(level, pos)) ci.cancel();
    }

    // A chain block runs only while powered or automatic; a stopped one is neither, so the chain
    // passes over it.
    @Redirect(method = "executeChain", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/entity/CommandBlockEntity;isPowered()Z"))
    private static boolean ccb$chainPowered(CommandBlockEntity entity) {
        return entity.isPowered() && !ccb$stopped(entity);
    }

    @Redirect(method = "executeChain", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/entity/CommandBlockEntity;isAutomatic()Z"))
    private static boolean ccb$chainAutomatic(CommandBlockEntity entity) {
        return entity.isAutomatic() && !ccb$stopped(entity);
    }

    private static boolean ccb$stopped(CommandBlockEntity entity) {
        return entity.getLevel() instanceof ServerLevel level && CommandGroups.isStopped(level, entity.getBlockPos());
    }
}
