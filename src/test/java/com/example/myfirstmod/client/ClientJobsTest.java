package com.example.myfirstmod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myfirstmod.BrowserPackets;
import com.example.myfirstmod.CommandGroups;
import com.example.myfirstmod.StandInWorld;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client's jobs, driven by key presses, clicks, typing and ticks on the stand-in host. */
class ClientJobsTest extends StandInWorld {
    private final Minecraft client = Minecraft.getInstance();

    @BeforeEach
    void join() {
        client.join(server, player);
    }

    @AfterEach
    void leave() {
        // Disconnecting and ticking once makes the next test start with no server and no screen
        // state left over from this one.
        client.join(null, null);
        client.tick();
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) client.tick();
    }

    private void press(int key) {
        // The press is only queued on the matching mappings until a client tick consumes it; the
        // further ticks let the request it sends come back.
        KeyMapping.click(key);
        ticks(3);
    }

    private List<AbstractWidget> widgets(String label) {
        return client.screen.children().stream().filter(w -> w.getMessage().getString().equals(label)).toList();
    }

    /**
     * Clicks one pixel inside the widget's top left corner with button 0, then ticks twice so any
     * reply to the click is handled.
     */
    private void click(AbstractWidget widget) {
        client.screen.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1,
                new MouseButtonInfo(0, 0)), false);
        ticks(2);
    }

    private void click(String label) {
        click(widgets(label).getFirst());
    }

    private EditBox box(int index) {
        return (EditBox) client.screen.children().stream().filter(EditBox.class::isInstance).toList().get(index);
    }

    private String screen() {
        var graphics = new GuiGraphicsExtractor();
        client.screen.extractRenderState(graphics, 0, 0, 0);
        return graphics.screenText();
    }

    /**
     * Clicks a range button only if it is active, so a test can ask for a range that may already
     * be selected without the click failing.
     */
    private void range(String label) {
        if (!widgets(label).getFirst().active) return;
        click(label);
    }

    @Test
    void browseShowsTheRowsAndTheSummary() {
        place(2, 3, "say a").getCommandBlock().setCustomName(Component.literal("Door"));
        // A repeating block with no command checks that the row names the block kind and shows "No
        // command" in place of a preview.
        place(5, 5, Blocks.REPEATING_COMMAND_BLOCK, "");
        press(InputConstants.KEY_C);
        range("1x1");
        String text = screen();
        assertTrue(text.contains("Command Blocks"), text);
        assertTrue(text.contains("Chunk 0, 0: 2 blocks, page 1 of 1"), text);
        assertTrue(text.contains("[command_block]  2, 64, 3  say a"), text);
        assertTrue(text.contains("Name  Door  [name_tag]"), text);
        assertTrue(text.contains("[repeating_command_block]  5, 64, 5  No command"), text);
        assertTrue(text.contains("Click a row to edit its command block"), text);
    }

    @Test
    void theRangeIsKeptWhileTheGameRuns() {
        // Blocks at x 2, 20 and 40 lie in chunks 0, 1 and 2 along x. A 3x3 range around chunk 0
        // covers chunks -1 to 1 and finds two blocks, and only the 5x5 range, chunks -2 to 2,
        // reaches the third.
        place(2, 2, "");
        place(20, 2, "");
        place(40, 2, "");
        press(InputConstants.KEY_C);
        range("1x1");
        click("3x3");
        assertTrue(screen().contains("2 blocks"));
        // Closing and reopening the screen must keep the 3x3 choice, which selectedRadius reports
        // as 1.
        client.setScreen(null);
        press(InputConstants.KEY_C);
        assertEquals(1, CommandBlockListScreen.selectedRadius());
        assertTrue(screen().contains("2 blocks"));
        click("5x5");
        assertTrue(screen().contains("3 blocks"));
    }

    @Test
    void pagesAndScrolls() {
        // Twelve blocks in chunk 0 need two pages, and the second holds only "say 11", so a page
        // holds ten rows.
        for (int i = 0; i < 12; i++) place(i, 0, "say " + i);
        press(InputConstants.KEY_C);
        range("1x1");
        assertTrue(screen().contains("page 1 of 2"));
        AbstractWidget firstRow = client.screen.children().getFirst();
        // A scroll of -2 moves the rows up by 48 pixels, from y 80 to 32.
        client.screen.mouseScrolled(100, 100, 0, -2);
        assertEquals(80 - 48, firstRow.getY());
        // This click must leave the first row at 80 − (10 × 48 − 268) = 80 − 212 = −132: ten rows
        // of 48 pixels less 268, which the test treats as the furthest the list can scroll.
        client.screen.mouseClicked(new MouseButtonEvent(380, 347, new MouseButtonInfo(0, 0)), false);
        assertEquals(80 - (10 * 48 - 268), firstRow.getY());
        click("Next");
        assertTrue(screen().contains("page 2 of 2"));
        assertTrue(screen().contains("say 11"));
        click("Previous");
        assertTrue(screen().contains("say 0"));
    }

    @Test
    void aRowOpensTheEditorAndDoneSavesAndReturns() {
        CommandBlockEntity block = place(2, 2, "say a");
        press(InputConstants.KEY_C);
        // The first child of the list screen is a row, and clicking it opens the edit screen for
        // that block.
        click(client.screen.children().getFirst());
        assertInstanceOf(BrowserCommandBlockEditScreen.class, client.screen);
        assertEquals("say a", box(0).getValue());
        box(0).insertText(" b");
        // Done saves the edited command to the block and returns to a list that already shows the
        // new preview.
        click("Done");
        assertEquals("say a b", block.getCommandBlock().getCommand());
        assertInstanceOf(CommandBlockListScreen.class, client.screen);
        assertTrue(screen().contains("say a b"));
        click(client.screen.children().getFirst());
        click("Cancel");
        assertInstanceOf(CommandBlockListScreen.class, client.screen);
    }

    @Test
    void aRowRenamesItsBlock() {
        CommandBlockEntity block = place(2, 2, "");
        press(InputConstants.KEY_C);
        // On the list screen the first edit box is the first row's name field, and after saving it
        // keeps the saved name.
        box(0).insertText("Lamp");
        click("Save name");
        assertEquals("Lamp", block.getCommandBlock().getCustomName().getString());
        assertEquals("Lamp", box(0).getValue());
    }

    @Test
    void runStopAndResume() {
        CommandBlockEntity block = place(2, 2, "say go");
        press(InputConstants.KEY_C);
        // Run executes once, raising the success count to 1; a Run while the block is stopped is
        // refused and leaves the count at 1, and a second Stop resumes it, with the tooltip
        // following each state.
        click("Run");
        assertTrue(screen().contains("Command run"));
        click("Stop");
        assertTrue(screen().contains("Block stopped"));
        assertEquals("Stopped: click to let it run again", widgets("Stop").getFirst().getTooltip().message().getString());
        click("Run");
        assertTrue(screen().contains("Not run: the block is stopped"));
        assertEquals(1, block.getCommandBlock().getSuccessCount());
        click("Stop");
        assertTrue(screen().contains("Block resumed"));
        assertEquals("Stop this block from running", widgets("Stop").getFirst().getTooltip().message().getString());
    }

    @Test
    void groupsAreCreatedRenamedOpenedAndDeleted() {
        place(2, 2, "");
        press(InputConstants.KEY_C);
        click("Groups");
        assertTrue(screen().contains("No groups yet"));
        // New group and Rename both take their text from the first edit box, and Rename starts
        // from the current name, so inserting "2" gives "Doors2". Group buttons show the name and,
        // in parentheses, the member count.
        click("New group");
        box(0).insertText("Doors");
        click("Save");
        click("Rename");
        box(0).insertText("2");
        click("Save");
        click("Doors2 (0)");
        assertTrue(screen().contains("Doors2"));
        assertTrue(screen().contains("0 blocks, page 1 of 1"));
        click("Groups");
        click("Delete");
        assertTrue(screen().contains("No groups yet"));
    }

    @Test
    void aBlockIsAddedToAGroupAndRemovedFromIt() {
        place(2, 2, "say a");
        press(InputConstants.KEY_C);
        // Creating a group through Add to group puts the row's block in it and goes back to the
        // list.
        click("Add to group");
        click("New group");
        box(0).insertText("Lamps");
        click("Save");
        assertInstanceOf(CommandBlockListScreen.class, client.screen);
        // Remove from group on a row opens a group picker; picking "Lamps (1)" removes the block
        // and returns to the list, which the "Lamps (0)" label then confirms.
        click("Remove from group");
        click("Lamps (1)");
        assertInstanceOf(CommandBlockListScreen.class, client.screen);
        click("Groups");
        assertTrue(screen().contains("Lamps (0)"));
        click("Lamps (0)");
        click("Back");
        click("Add to group");
        click("Lamps (0)");
        click("Groups");
        click("Lamps (1)");
        // Inside a group view, Remove from group removes the row's block straight away and the
        // view reloads with no blocks.
        click("Remove from group");
        assertTrue(screen().contains("0 blocks"));
    }

    @Test
    void aRemovedBlockReloadsAnOpenGroupView() {
        // A second permitted player is checked at the end to show that the removal also sends
        // something to players other than the one viewing.
        ServerPlayer other = new ServerPlayer(level, new BlockPos(0, 64, 0), true, true);
        CommandBlockEntity block = place(2, 2, "say a");
        press(InputConstants.KEY_C);
        click("Stop");
        click("Add to group");
        click("New group");
        box(0).insertText("Lamps");
        click("Save");
        click("Groups");
        click("Lamps (1)");
        assertTrue(screen().contains("1 blocks"));
        // Replacing the block with stone does not by itself tell the mod; blockRemoved must be
        // called as the world would on removal. Afterwards the block is dropped from the open
        // group view and is no longer marked stopped.
        level.setBlock(block.getBlockPos(), Blocks.STONE.defaultBlockState(), 3);
        CommandGroups.blockRemoved(level, block.getBlockPos());
        ticks(3);
        assertTrue(screen().contains("0 blocks"));
        assertFalse(CommandGroups.isStopped(level, block.getBlockPos()));
        assertFalse(other.toClient.isEmpty());
    }

    @Test
    void theLocatorMarksTheBlocksInRange() {
        place(2, 2, "");
        place(4, 4, Blocks.CHAIN_COMMAND_BLOCK, "");
        // Key V toggles the locator; after five ticks the overlay must count both blocks, and both
        // colours must appear among the dust particles.
        press(InputConstants.KEY_V);
        ticks(5);
        assertEquals("Locator: 2 command blocks in range", client.player.overlayMessages.getLast().getString());
        var colors = client.level.particles.stream().map(p -> ((DustParticleOptions) p.options()).color()).toList();
        assertTrue(colors.containsAll(List.of(0xFFE8923A, 0xFF4FC36E)), colors.toString());
        // The second press turns it off, so ten ticks after clearing the particles must spawn no
        // new ones.
        press(InputConstants.KEY_V);
        client.level.particles.clear();
        ticks(10);
        assertTrue(client.level.particles.isEmpty());
    }

    @Test
    void aBlockLeftOutOfRangeIsNotOpened() {
        place(20, 2, "say a");
        press(InputConstants.KEY_C);
        click("3x3");
        // Clicks at the first row's position in the 3x3 list, then moves the player far away
        // before the reply is handled. The screen must stay on the list with a message rather than
        // open the editor.
        client.screen.mouseClicked(new MouseButtonEvent(20, 85, new MouseButtonInfo(0, 0)), false);
        player.setPos(200, 64, 200);
        ticks(2);
        assertInstanceOf(CommandBlockListScreen.class, client.screen);
        assertTrue(screen().contains("The block is no longer in range"));
    }

    @Test
    void aServerWithoutTheModIsReported() {
        // Removing the server's receiver for list requests makes the client see the server as
        // lacking the mod. The finally block puts it back, since the receiver map is static and
        // later tests need it.
        var handler = ServerPlayNetworking.unregisterGlobalReceiver(BrowserPackets.ListRequest.TYPE);
        try {
            press(InputConstants.KEY_C);
            assertTrue(screen().contains("The server does not have this mod"));
        } finally {
            ServerPlayNetworking.registerGlobalReceiver(BrowserPackets.ListRequest.TYPE, handler);
        }
    }
}
