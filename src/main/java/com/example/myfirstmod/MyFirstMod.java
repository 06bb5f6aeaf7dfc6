/*
 * Mod entry point. On initialisation it registers seven serverbound request payloads and five
 * clientbound reply payloads with their codecs. It then installs a receiver for each request,
 * which hands the request and the sending player to CommandBlockBrowser or CommandGroups. Every
 * receiver except the rename one sends the handler's result back to that same player.
 */
package com.example.myfirstmod;

import com.example.myfirstmod.BrowserPackets.GroupReply;
import com.example.myfirstmod.BrowserPackets.GroupRequest;
import com.example.myfirstmod.BrowserPackets.ListReply;
import com.example.myfirstmod.BrowserPackets.ListRequest;
import com.example.myfirstmod.BrowserPackets.LocateReply;
import com.example.myfirstmod.BrowserPackets.LocateRequest;
import com.example.myfirstmod.BrowserPackets.OpenReply;
import com.example.myfirstmod.BrowserPackets.OpenRequest;
import com.example.myfirstmod.BrowserPackets.RenameRequest;
import com.example.myfirstmod.BrowserPackets.RunReply;
import com.example.myfirstmod.BrowserPackets.RunRequest;
import com.example.myfirstmod.BrowserPackets.StopRequest;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;

/**
 * Registers the browser payloads in both directions and answers each request to the player who
 * sent it. A rename has no reply.
 */
public class MyFirstMod implements ModInitializer {
    public static final String MOD_ID = "myfirstmod";

    /**
     * Builds identifiers in this mod's namespace, such as the saved data name "command_groups".
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // A payload type must be registered with its codec before it can be sent or received.
        // Requests are registered as serverbound and replies as clientbound.
        PayloadTypeRegistry.serverboundPlay().register(ListRequest.TYPE, ListRequest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OpenRequest.TYPE, OpenRequest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RenameRequest.TYPE, RenameRequest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RunRequest.TYPE, RunRequest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StopRequest.TYPE, StopRequest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(LocateRequest.TYPE, LocateRequest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GroupRequest.TYPE, GroupRequest.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ListReply.TYPE, ListReply.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenReply.TYPE, OpenReply.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RunReply.TYPE, RunReply.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(LocateReply.TYPE, LocateReply.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GroupReply.TYPE, GroupReply.CODEC);

        // Each receiver uses context.player() both as the subject of the request and as the target
        // of the reply.
        ServerPlayNetworking.registerGlobalReceiver(ListRequest.TYPE, (request, context) ->
                ServerPlayNetworking.send(context.player(), CommandBlockBrowser.list(context.player(), request)));
        ServerPlayNetworking.registerGlobalReceiver(OpenRequest.TYPE, (request, context) ->
                ServerPlayNetworking.send(context.player(), CommandBlockBrowser.open(context.player(), request)));
        // Rename changes the block and answers nothing, so no reply type is sent here.
        ServerPlayNetworking.registerGlobalReceiver(RenameRequest.TYPE, (request, context) ->
                CommandBlockBrowser.rename(context.player(), request));
        ServerPlayNetworking.registerGlobalReceiver(RunRequest.TYPE, (request, context) ->
                ServerPlayNetworking.send(context.player(), CommandBlockBrowser.run(context.player(), request)));
        ServerPlayNetworking.registerGlobalReceiver(StopRequest.TYPE, (request, context) ->
                ServerPlayNetworking.send(context.player(), CommandBlockBrowser.stop(context.player(), request)));
        ServerPlayNetworking.registerGlobalReceiver(LocateRequest.TYPE, (request, context) ->
                ServerPlayNetworking.send(context.player(), CommandBlockBrowser.locate(context.player(), request)));
        // The reply may be a ListReply for "members" or a GroupReply for other actions; send
        // accepts either, since both are payloads.
        ServerPlayNetworking.registerGlobalReceiver(GroupRequest.TYPE, (request, context) ->
                ServerPlayNetworking.send(context.player(), CommandGroups.handle(context.player(), request)));
    }
}
