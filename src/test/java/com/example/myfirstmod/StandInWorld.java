/*
 * Tests extend this to get a server, its overworld and a player allowed to use command blocks,
 * made anew for each test instance, while the mods load once per JVM because ModLoader.load
 * ignores later calls.
 */
package com.example.myfirstmod;

import net.fabricmc.loader.impl.ModLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

import org.junit.jupiter.api.BeforeAll;

/** A stand-in server with the mods loaded, and a player at 8, 64, 8 who may use command blocks. */
public abstract class StandInWorld {
    protected final MinecraftServer server = new MinecraftServer();
    protected final ServerLevel level = server.overworld();
    protected final ServerPlayer player = new ServerPlayer(level, new BlockPos(8, 64, 8), true, true);

    @BeforeAll
    static void boot() {
        // Loads the client entrypoints and language file too, so client tests in the same run find
        // their key mappings and screens already registered.
        ModLoader.load(true);
    }

    protected CommandBlockEntity place(int x, int z, Block block, String command) {
        BlockPos pos = new BlockPos(x, 64, z);
        // Flag 3 updates neighbours and sends the change to clients, and setting the block also
        // creates its block entity in the loaded chunk.
        level.setBlock(pos, block.defaultBlockState(), 3);
        // The cast needs a block whose entity is a CommandBlockEntity; any other block throws
        // ClassCastException here.
        var entity = (CommandBlockEntity) level.getChunkSource().getChunkNow(x >> 4, z >> 4).getBlockEntity(pos);
        entity.getCommandBlock().setCommand(command);
        return entity;
    }

    protected CommandBlockEntity place(int x, int z, String command) {
        return place(x, z, Blocks.COMMAND_BLOCK, command);
    }
}
