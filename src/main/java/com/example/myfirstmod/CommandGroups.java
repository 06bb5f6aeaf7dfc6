/*
 * Per-level saved data holding two things: named groups of command block positions and the set of
 * stopped positions. get fetches the level's instance or creates an empty one. Every change calls
 * setDirty so the save codec writes it. handle serves the browser's group requests, blockRemoved
 * prunes a position that no longer holds a command block, and isStopped is read by the browser and
 * the stop mixin. A change made by one player is broadcast to the others as a GroupReply with id
 * -1.
 */
package com.example.myfirstmod;

import com.example.myfirstmod.BrowserPackets.Entry;
import com.example.myfirstmod.BrowserPackets.GroupInfo;
import com.example.myfirstmod.BrowserPackets.GroupReply;
import com.example.myfirstmod.BrowserPackets.GroupRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The command-block groups and the stopped blocks of one level, kept in its saved data. Group ids
 * are random UUIDs; members keep the order they were added in.
 */
public final class CommandGroups extends SavedData {
    /**
     * The codec maps the stored CompoundTag through load and save. CommandGroups::new supplies the
     * empty data for a level that has none yet.
     */
    private static final SavedDataType<CommandGroups> TYPE = new SavedDataType<>(MyFirstMod.id("command_groups"),
            CommandGroups::new, CompoundTag.CODEC.xmap(CommandGroups::load, CommandGroups::save), null);

    private record Group(String name, List<BlockPos> members) {}

    /**
     * A LinkedHashMap keeps groups in creation order. A rename puts under an existing key, so the
     * group keeps its place in that order.
     */
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Set<BlockPos> stopped = new HashSet<>();

    private static CommandGroups get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public static boolean isStopped(ServerLevel level, BlockPos pos) {
        return get(level).stopped.contains(pos);
    }

    /** Returns the new state of the flag. */
    static boolean toggleStopped(ServerLevel level, BlockPos pos) {
        CommandGroups data = get(level);
        // remove reports whether the flag was set, so negating it gives the new state. Example:
        // for an absent pos, remove returns false, stopped becomes true, and pos is added.
        boolean stopped = !data.stopped.remove(pos);
        if (stopped) data.stopped.add(pos);
        data.setDirty();
        return stopped;
    }

    /** A command block that is broken or replaced leaves every group and loses its stop flag. */
    public static void blockRemoved(ServerLevel level, BlockPos pos) {
        CommandGroups data = get(level);
        boolean changed = data.stopped.remove(pos);
        // The non-short-circuit |= makes every group run its remove, so pos leaves all of them,
        // not just the first match.
        for (Group group : data.groups.values()) changed |= group.members().remove(pos);
        if (changed) {
            data.setDirty();
            // With no player excluded, every online player is told to reload.
            broadcast(level.getServer(), null);
        }
    }

    /** Id -1 tells the other players' open screens to reload. */
    private static void broadcast(MinecraftServer server, ServerPlayer except) {
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // Sends to players in every level of the server, skipping only the one who already
                // gets a direct reply.
                if (player != except) ServerPlayNetworking.send(player, new GroupReply(-1, "", List.of()));
            }
        }
    }

    /**
     * A null holding lists every group; otherwise only groups whose members contain that position
     * are listed.
     */
    private List<GroupInfo> infos(BlockPos holding) {
        List<GroupInfo> infos = new ArrayList<>();
        groups.forEach((id, group) -> {
            if (holding == null || group.members().contains(holding))
                infos.add(new GroupInfo(id, group.name(), group.members().size()));
        });
        return infos;
    }

    /**
     * Members answer with a page of the list, 10 a page like the client's; every other action
     * answers with the groups, and a change is broadcast.
     */
    static CustomPacketPayload handle(ServerPlayer player, GroupRequest request) {
        ServerLevel level = player.level();
        CommandGroups data = get(level);
        Group group = data.groups.get(request.groupId());
        // "members" only reads data and answers as a ListReply built by the browser's page, not as
        // a GroupReply.
        if (request.action().equals("members")) {
            String error = !player.canUseGameMasterBlocks() ? CommandBlockBrowser.NO_PERMISSION
                    : group == null ? "browser.myfirstmod.group_missing" : "";
            // Each member is resolved in the player's own level, so a member that is unloaded or
            // no longer a command block becomes a MISSING row.
            List<Entry> entries = error.isEmpty() ? group.members().stream().map(pos -> CommandBlockBrowser.entry(
                    level, pos, CommandBlockBrowser.find(player, level.dimension().identifier(), pos))).toList() : List.of();
            return CommandBlockBrowser.page(player, request.requestId(), request.page(), 10, entries, error);
        }
        // Every other action needs permission, including the read-only listings.
        if (!player.canUseGameMasterBlocks())
            return new GroupReply(request.requestId(), CommandBlockBrowser.NO_PERMISSION, List.of());
        switch (request.action()) {
            case "create", "create_add" -> {
                // The limit is checked before the new group is created, so the count never exceeds
                // MAX_GROUPS.
                if (data.groups.size() >= BrowserPackets.MAX_GROUPS)
                    return new GroupReply(request.requestId(), "browser.myfirstmod.group_limit", List.of());
                group = new Group(request.name(), new ArrayList<>());
                data.groups.put(UUID.randomUUID().toString(), group);
                if (request.action().equals("create_add")) group.members().add(request.pos());
            }
            case "rename", "delete", "add", "remove" -> {
                if (group == null) return new GroupReply(request.requestId(), "browser.myfirstmod.group_missing", List.of());
                switch (request.action()) {
                    // Records are immutable, so the rename builds a new Group that shares the old
                    // members list.
                    case "rename" -> data.groups.put(request.groupId(), new Group(request.name(), group.members()));
                    case "delete" -> data.groups.remove(request.groupId());
                    case "add" -> {
                        // The check avoids duplicates, so "add" can be repeated safely and
                        // "remove" clears the single copy.
                        if (!group.members().contains(request.pos())) group.members().add(request.pos());
                    }
                    // Only "remove" reaches this branch, because the outer case admits just four
                    // actions.
                    default -> group.members().remove(request.pos());
                }
            }
            // Read-only answers return early, so they neither mark the data dirty nor broadcast.
            case "containing" -> {
                return new GroupReply(request.requestId(), "", data.infos(request.pos()));
            }
            // Any other action, including an unknown one, answers with every group and changes
            // nothing.
            default -> {
                return new GroupReply(request.requestId(), "", data.infos(null));
            }
        }
        // Only the creating and changing cases fall through to this point.
        data.setDirty();
        broadcast(level.getServer(), player);
        return new GroupReply(request.requestId(), "", data.infos(null));
    }

    private static CommandGroups load(CompoundTag tag) {
        CommandGroups data = new CommandGroups();
        CompoundTag groups = tag.getCompoundOrEmpty("groups");
        for (String id : groups.keySet()) {
            CompoundTag group = groups.getCompoundOrEmpty(id);
            // A group tag without a name gets "", and one without members gets an empty list.
            data.groups.put(id, new Group(group.getStringOr("name", ""), positions(group.getLongArray("members"))));
        }
        data.stopped.addAll(positions(tag.getLongArray("stopped")));
        return data;
    }

    private CompoundTag save() {
        CompoundTag groupsTag = new CompoundTag();
        groups.forEach((id, group) -> {
            CompoundTag groupTag = new CompoundTag();
            groupTag.putString("name", group.name());
            groupTag.putLongArray("members", pack(group.members()));
            groupsTag.put(id, groupTag);
        });
        CompoundTag tag = new CompoundTag();
        tag.put("groups", groupsTag);
        tag.putLongArray("stopped", pack(stopped));
        return tag;
    }

    private static List<BlockPos> positions(Optional<long[]> packed) {
        // Wrapped in an ArrayList because toList is unmodifiable, while member lists must accept
        // add and remove.
        return new ArrayList<>(Arrays.stream(packed.orElse(new long[0])).mapToObj(BlockPos::of).toList());
    }

    private static long[] pack(Collection<BlockPos> positions) {
        // Each position is stored as BlockPos.asLong, which BlockPos.of turns back into a position
        // when loading.
        return positions.stream().mapToLong(BlockPos::asLong).toArray();
    }
}
