/*
 * Defines the network payloads for a block browser: paged block listing, opening one block's
 * stored data, renaming, running, stopping, locating markers, and group management. Each record
 * pairs a payload type, named through the shared type helper, with a StreamCodec whose encoder and
 * decoder must handle the same fields in the same order, or every later field would be misread.
 * Most payloads start with a requestId. Decoders for list replies check their element count
 * against the MAX_ limits before allocating, then return an immutable copy of the list.
 */
package com.example.myfirstmod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Pure holder for constants, the type helper and nested payload records; the private constructor
 * blocks instances.
 */
public final class BrowserPackets {
    /**
     * Upper bound on entries in one ListReply page; the decoder throws for any size above it, so a
     * sender must page larger results.
     */
    public static final int MAX_ROWS = 12;
    /**
     * Character limit for Entry.preview, passed to both writeUtf and readUtf so the two sides
     * agree on the bound.
     */
    public static final int PREVIEW_LENGTH = 160;
    /**
     * Shared ceiling for ListReply total and page and for LocateReply total, checked only when
     * decoding.
     */
    public static final int MAX_BLOCKS = 26214400;
    /**
     * Largest marker count a LocateReply decoder accepts.
     */
    public static final int MAX_MARKERS = 1024;
    /**
     * Largest group count a GroupReply decoder accepts.
     */
    public static final int MAX_GROUPS = 128;

    private BrowserPackets() {}

    /**
     * Builds a payload type from MyFirstMod.id(name); the name, version suffix included, must be
     * identical on both sides for a payload to be recognised.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String name) {
        return new CustomPacketPayload.Type<>(MyFirstMod.id(name));
    }

    /**
     * Asks for one page of the block list within a radius; all four ints are VarInts written and
     * read in declaration order.
     */
    public record ListRequest(int requestId, int page, int pageSize, int radius)
            implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<ListRequest> TYPE =
                BrowserPackets.type("list_request_v4");
        public static final StreamCodec<RegistryFriendlyByteBuf, ListRequest> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeVarInt(p.requestId); b.writeVarInt(p.page);
                    b.writeVarInt(p.pageSize); b.writeVarInt(p.radius);
                }, b -> new ListRequest(
                        b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt()));
        public Type<ListRequest> type() { return TYPE; }
    }

    /**
     * One row of a ListReply; it is not a payload itself and only travels inside ListReply's
     * codec.
     */
    public record Entry(BlockPos pos, String kind, String preview, String name, boolean stopped) {}

    /**
     * One page of browser rows plus the dimension and chunk it refers to, the page index, the
     * overall total and an error text of at most 128 characters.
     */
    public record ListReply(int requestId, Identifier dimension, int chunkX, int chunkZ,
                            int page, int total, String error, List<Entry> entries)
            implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<ListReply> TYPE =
                BrowserPackets.type("list_reply_v4");
        public static final StreamCodec<RegistryFriendlyByteBuf, ListReply> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeVarInt(p.requestId); b.writeIdentifier(p.dimension);
                    // Chunk coordinates use fixed four-byte ints rather than VarInts, so negative
                    // values cost no extra bytes.
                    b.writeInt(p.chunkX); b.writeInt(p.chunkZ);
                    b.writeVarInt(p.page); b.writeVarInt(p.total); b.writeUtf(p.error, 128);
                    // Count prefix the decoder reads before looping; it must equal the number of
                    // entries written after it.
                    b.writeVarInt(p.entries.size());
                    for (Entry e : p.entries) {
                        // Per-entry field order (pos, kind, preview, name, stopped) must match the
                        // decoder's Entry constructor arguments exactly.
                        b.writeBlockPos(e.pos); b.writeUtf(e.kind, 32);
                        b.writeUtf(e.preview, PREVIEW_LENGTH);
                        b.writeUtf(e.name, 64);
                        b.writeBoolean(e.stopped);
                    }
                }, b -> {
                    int id = b.readVarInt(); Identifier dimension = b.readIdentifier();
                    int x = b.readInt(); int z = b.readInt();
                    int page = b.readVarInt(); int total = b.readVarInt();
                    String error = b.readUtf(128); int size = b.readVarInt();
                    // Validation runs before the list is allocated, so a bad count never sizes the
                    // ArrayList; for example size 13 fails because MAX_ROWS is 12. Page is bounded
                    // only by MAX_BLOCKS and is not compared with total.
                    if (size < 0 || size > MAX_ROWS || total < 0
                            || total > MAX_BLOCKS || page < 0 || page > MAX_BLOCKS)
                        throw new IllegalArgumentException("Invalid browser page");
                    List<Entry> entries = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) entries.add(new Entry(
                            b.readBlockPos(), b.readUtf(32), b.readUtf(PREVIEW_LENGTH), b.readUtf(64),
                            b.readBoolean()));
                    // List.copyOf makes the decoded entries unmodifiable for whoever handles the
                    // reply.
                    return new ListReply(id, dimension, x, z, page, total, error, List.copyOf(entries));
                });
        public Type<ListReply> type() { return TYPE; }
    }

    /**
     * Asks for one block's data by dimension and position, within a radius.
     */
    public record OpenRequest(int requestId, Identifier dimension, BlockPos pos,
                              int radius) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<OpenRequest> TYPE =
                BrowserPackets.type("open_request_v3");
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenRequest> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeVarInt(p.requestId); b.writeIdentifier(p.dimension);
                    b.writeBlockPos(p.pos); b.writeVarInt(p.radius);
                }, b -> new OpenRequest(
                        b.readVarInt(), b.readIdentifier(), b.readBlockPos(), b.readVarInt()));
        public Type<OpenRequest> type() { return TYPE; }
    }

    /**
     * Returns one block's NBT data with a state id and an error text; the dimension and pos let
     * the receiver tie the data to a location.
     */
    public record OpenReply(int requestId, Identifier dimension, BlockPos pos, int stateId,
                            CompoundTag data, String error) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<OpenReply> TYPE =
                BrowserPackets.type("open_reply_v3");
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenReply> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeVarInt(p.requestId); b.writeIdentifier(p.dimension);
                    b.writeBlockPos(p.pos);
                    // The NBT tag sits between stateId and error, so the decoder must read it in
                    // that same position.
                    b.writeVarInt(p.stateId); b.writeNbt(p.data); b.writeUtf(p.error, 128);
                }, b -> new OpenReply(
                        b.readVarInt(), b.readIdentifier(), b.readBlockPos(), b.readVarInt(),
                        b.readNbt(), b.readUtf(128)));
        public Type<OpenReply> type() { return TYPE; }
    }


    /**
     * Renames a block; it has no requestId, and the 64-character name limit matches Entry.name.
     */
    public record RenameRequest(Identifier dimension, BlockPos pos,
                                String name) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RenameRequest> TYPE =
                BrowserPackets.type("rename_v1");
        public static final StreamCodec<RegistryFriendlyByteBuf, RenameRequest> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeIdentifier(p.dimension); b.writeBlockPos(p.pos); b.writeUtf(p.name, 64);
                }, b -> new RenameRequest(b.readIdentifier(), b.readBlockPos(), b.readUtf(64)));
        public Type<RenameRequest> type() { return TYPE; }
    }

    /**
     * Same layout as StopRequest: requestId, dimension, position, radius.
     */
    public record RunRequest(int requestId, Identifier dimension, BlockPos pos,
                             int radius) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RunRequest> TYPE =
                BrowserPackets.type("run_request_v1");
        public static final StreamCodec<RegistryFriendlyByteBuf, RunRequest> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeVarInt(p.requestId); b.writeIdentifier(p.dimension); b.writeBlockPos(p.pos); b.writeVarInt(p.radius);
                }, b -> new RunRequest(b.readVarInt(), b.readIdentifier(), b.readBlockPos(), b.readVarInt()));
        public Type<RunRequest> type() { return TYPE; }
    }

    /**
     * Result of a run: a message of at most 128 characters and the resulting stopped flag.
     */
    public record RunReply(int requestId, String message, boolean stopped) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RunReply> TYPE =
                BrowserPackets.type("run_reply_v2");
        public static final StreamCodec<RegistryFriendlyByteBuf, RunReply> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeVarInt(p.requestId); b.writeUtf(p.message, 128); b.writeBoolean(p.stopped);
                }, b -> new RunReply(b.readVarInt(), b.readUtf(128), b.readBoolean()));
        public Type<RunReply> type() { return TYPE; }
    }


    /**
     * Mirrors RunRequest field for field; only the payload type differs.
     */
    public record StopRequest(int requestId, Identifier dimension, BlockPos pos,
                              int radius) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StopRequest> TYPE =
                BrowserPackets.type("stop_request_v1");
        public static final StreamCodec<RegistryFriendlyByteBuf, StopRequest> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeVarInt(p.requestId); b.writeIdentifier(p.dimension); b.writeBlockPos(p.pos); b.writeVarInt(p.radius);
                }, b -> new StopRequest(b.readVarInt(), b.readIdentifier(), b.readBlockPos(), b.readVarInt()));
        public Type<StopRequest> type() { return TYPE; }
    }

    /**
     * Asks for marker positions within a radius, with no paging field.
     */
    public record LocateRequest(int requestId, int radius)
            implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<LocateRequest> TYPE =
                BrowserPackets.type("locate_request_v1");
        public static final StreamCodec<RegistryFriendlyByteBuf, LocateRequest> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeVarInt(p.requestId); b.writeVarInt(p.radius);
                }, b -> new LocateRequest(b.readVarInt(), b.readVarInt()));
        public Type<LocateRequest> type() { return TYPE; }
    }

    /**
     * Position and kind label, limited to 32 characters when encoded, as with Entry.kind.
     */
    public record Marker(BlockPos pos, String kind) {}

    /**
     * Marker positions for a dimension; total can exceed the number of markers actually sent.
     */
    public record LocateReply(int requestId, Identifier dimension, int total, String error,
                              List<Marker> markers) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<LocateReply> TYPE =
                BrowserPackets.type("locate_reply_v1");
        public static final StreamCodec<RegistryFriendlyByteBuf, LocateReply> CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeVarInt(p.requestId); b.writeIdentifier(p.dimension);
                    b.writeVarInt(p.total); b.writeUtf(p.error, 128); b.writeVarInt(p.markers.size());
                    for (Marker m : p.markers) { b.writeBlockPos(m.pos); b.writeUtf(m.kind, 32); }
                }, b -> {
                    int id = b.readVarInt(); Identifier dimension = b.readIdentifier();
                    int total = b.readVarInt(); String error = b.readUtf(128); int count = b.readVarInt();
                    // Total must be at least count: count 5 with total 3 is rejected, while count
                    // 5 with total 900 passes as long as count stays within MAX_MARKERS.
                    if (count < 0 || count > MAX_MARKERS || total < count || total > MAX_BLOCKS) throw new IllegalArgumentException("Invalid locator reply");
                    List<Marker> markers = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) markers.add(new Marker(b.readBlockPos(), b.readUtf(32)));
                    return new LocateReply(id, dimension, total, error, List.copyOf(markers));
                });
        public Type<LocateReply> type() { return TYPE; }
    }

    public record GroupInfo(String id, String name, int count) {}
    /**
     * Group command; action (16 characters), groupId and name (64 each) are free strings that this
     * codec does not check against any set of values.
     */
    public record GroupRequest(int requestId, String action, String groupId, String name,
                               BlockPos pos, int page) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<GroupRequest> TYPE =
                BrowserPackets.type("group_request_v1");
        public static final StreamCodec<RegistryFriendlyByteBuf, GroupRequest> CODEC =
                StreamCodec.of((b,p)->{b.writeVarInt(p.requestId); b.writeUtf(p.action,16); b.writeUtf(p.groupId,64);
                    b.writeUtf(p.name,64); b.writeBlockPos(p.pos); b.writeVarInt(p.page);},
                        b->new GroupRequest(b.readVarInt(),b.readUtf(16),b.readUtf(64),b.readUtf(64),b.readBlockPos(),b.readVarInt()));
        public Type<GroupRequest> type(){return TYPE;}
    }
    /**
     * Group listing with an error text; each GroupInfo carries an id, a name and a member count.
     */
    public record GroupReply(int requestId, String error, List<GroupInfo> groups) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<GroupReply> TYPE =
                BrowserPackets.type("group_reply_v1");
        /**
         * The decoder rejects n below zero or above MAX_GROUPS before reading any GroupInfo.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, GroupReply> CODEC =
                StreamCodec.of((b,p)->{b.writeVarInt(p.requestId); b.writeUtf(p.error,128); b.writeVarInt(p.groups.size());
                    for(GroupInfo g:p.groups){b.writeUtf(g.id,64); b.writeUtf(g.name,64); b.writeVarInt(g.count);}},
                        b->{int id=b.readVarInt(); String error=b.readUtf(128); int n=b.readVarInt(); if(n<0||n>MAX_GROUPS) throw new IllegalArgumentException("Group count");
                            // Each GroupInfo is read as id, name, count, matching the encoder's
                            // loop, and the result is copied to an unmodifiable list.
                            ArrayList<GroupInfo> g=new ArrayList<>(); for(int i=0;i<n;i++) g.add(new GroupInfo(b.readUtf(64),b.readUtf(64),b.readVarInt())); return new GroupReply(id,error,List.copyOf(g));});
        public Type<GroupReply> type(){return TYPE;}
    }
}
