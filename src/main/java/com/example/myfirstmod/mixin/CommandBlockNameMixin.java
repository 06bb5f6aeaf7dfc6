/*
 * Adds a name box to the command block edit screen. On each init the screen builds the box, clears
 * the loaded flag and, if the server accepts OpenRequest, asks for its block. ccb$accept takes the
 * OpenReply, rebuilds the block from the snapshot and fills the box with its custom name. Just
 * before vanilla sends its own packet, a RenameRequest carries the box's value, and only when a
 * reply has loaded the name.
 */
package com.example.myfirstmod.mixin;

import com.example.myfirstmod.BrowserPackets;
import com.example.myfirstmod.client.NameEditor;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractCommandBlockEditScreen;
import net.minecraft.client.gui.screens.inventory.CommandBlockEditScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives vanilla's command block editor a name box: on init it asks the server for its block, the
 * reply fills the box, and Done sends the name.
 */
@Mixin(CommandBlockEditScreen.class)
public abstract class CommandBlockNameMixin extends AbstractCommandBlockEditScreen implements NameEditor {
    /**
     * The block entity being edited; its position is sent in both requests and used to match the
     * reply.
     */
    @Shadow @Final private CommandBlockEntity autoCommandBlock;
    @Unique private EditBox ccb$name;
    // Until the reply is in, the box does not hold the block's name, so Done must not send it.
    @Unique private boolean ccb$loaded;

    @Inject(method = "init", at = @At("TAIL"))
    private void ccb$init(CallbackInfo ci) {
        // The box is 300 wide and starts at width/2 - 150, so it sits centred near the top.
        ccb$name = addRenderableWidget(new EditBox(font, width / 2 - 150, 24, 300, 20,
                Component.translatable("browser.myfirstmod.name")));
        // 64 matches the length to which the server cuts names in browser entries.
        ccb$name.setMaxLength(64);
        ccb$name.setHint(Component.translatable("browser.myfirstmod.unnamed"));
        // init can run again, for example on resize, so the box and flag start over and a new
        // request is sent.
        ccb$loaded = false;
        if (minecraft.level != null && ClientPlayNetworking.canSend(BrowserPackets.OpenRequest.TYPE)) {
            ClientPlayNetworking.send(new BrowserPackets.OpenRequest(0, minecraft.level.dimension().identifier(),
                    autoCommandBlock.getBlockPos(), 0));
        }
    }

    @Override
    public void ccb$accept(BrowserPackets.OpenReply reply) {
        // Ignores the reply when the box is not built yet, when the reply is an error (no data),
        // or when it is for another block.
        if (ccb$name == null || reply.data() == null || !reply.pos().equals(autoCommandBlock.getBlockPos())) return;
        BlockEntity snapshot = BlockEntity.loadStatic(reply.pos(), Block.stateById(reply.stateId()), reply.data(),
                minecraft.level.registryAccess());
        // A snapshot that is not a command block leaves the box unloaded, so Done sends no name.
        if (snapshot instanceof CommandBlockEntity commandBlock) {
            Component name = commandBlock.getCommandBlock().getCustomName();
            ccb$name.setValue(name == null ? "" : name.getString());
            ccb$loaded = true;
        }
    }

    @Inject(method = "populateAndSendPacket", at = @At("HEAD"))
    private void ccb$sendName(CallbackInfo ci) {
        // Injected at HEAD, so the rename goes out before vanilla's packet. An empty box clears
        // the name on the server.
        if (ccb$loaded && ClientPlayNetworking.canSend(BrowserPackets.RenameRequest.TYPE)) {
            ClientPlayNetworking.send(new BrowserPackets.RenameRequest(minecraft.level.dimension().identifier(),
                    autoCommandBlock.getBlockPos(), ccb$name.getValue()));
        }
    }
}
