package net.minecraft.world.item;

/** Stand-in for Minecraft 26.1's Items: the icons the mod draws. */
public final class Items {
    /**
     * Equal names make equal items; the game compares identity.
     */
    public static final Item COMMAND_BLOCK = new Item("command_block");
    public static final Item REPEATING_COMMAND_BLOCK = new Item("repeating_command_block");
    public static final Item CHAIN_COMMAND_BLOCK = new Item("chain_command_block");
    public static final Item NAME_TAG = new Item("name_tag");
    public static final Item REDSTONE_TORCH = new Item("redstone_torch");
    public static final Item BARRIER = new Item("barrier");

    private Items() {}
}
