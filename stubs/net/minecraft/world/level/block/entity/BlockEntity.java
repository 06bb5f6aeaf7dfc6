package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 26.1's BlockEntity. */
public abstract class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private Level level;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getBlockPos() { return pos; }
    public BlockState getBlockState() { return state; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    /**
     * Empty here; the game marks the chunk for saving.
     */
    public void setChanged() {}

    protected abstract String typeId();
    protected abstract void saveAdditional(CompoundTag tag);
    protected abstract void loadAdditional(CompoundTag tag);

    public CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", typeId());
        saveAdditional(tag);
        return tag;
    }

    /** Reads "id"; the stand-in knows one block entity type. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        // Any other id gives null, where the game finds the type in its registry.
        if (!tag.getStringOr("id", "").equals(CommandBlockEntity.TYPE_ID)) return null;
        BlockEntity entity = new CommandBlockEntity(pos, state);
        entity.loadAdditional(tag);
        return entity;
    }
}
