/*
 * Shows the command blocks near the player, or the members of one named group, as a scrollable,
 * paged table of widgets. Each network request gets a fresh id from a shared counter, and an
 * `accept` overload takes only the reply whose id and dimension match. While a list or open
 * request is in flight, `pending` disables most controls. Run and stop requests use their own id
 * and flag so they can overlap with the table display. `drawWidgets` rebuilds every widget, then
 * `layoutRows` positions the table widgets against the scroll offset, and the render method draws
 * them inside a scissor region.
 */
package com.example.myfirstmod.client;

import com.example.myfirstmod.BrowserPackets;
import com.example.myfirstmod.CommandBlockBrowser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CommandBlockEditScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

public final class CommandBlockListScreen extends Screen {
    /**
     * Shared by every instance, so request ids keep increasing across reopened screens and a late
     * reply for an old screen never matches a new one.
     */
    private static int nextRequest;
    /**
     * Static so that a freshly built list screen, for example after a dimension change, starts
     * with the range the player picked last.
     */
    private static int selectedRadius;

    public static int selectedRadius() {
        return selectedRadius;
    }

    private final String groupId;
    private final String groupName;
    private int requestId;

    private int page;
    /**
     * Sent as the page size with list requests, and used to count pages and to decide whether the
     * next page exists.
     */
    private int pageSize = 10;
    private int total;

    private int chunkX;
    private int chunkZ;
    private int radius;
    private double scrollOffset;
    private boolean draggingScrollbar;
    private double grabOffset;

    private final List<AbstractWidget> tableWidgets =
            new ArrayList<>();
    private Identifier dimension;
    /**
     * Replaced by an empty list whenever a request starts, so the table shows no rows while a
     * reply is awaited.
     */
    private List<BrowserPackets.Entry> entries = List.of();
    /**
     * Positions the client believes are stopped. It is rebuilt from each list reply and updated by
     * confirmed run or stop replies at `controlPos`.
     */
    private final Set<BlockPos> stoppedBlocks = new HashSet<>();
    private BlockPos controlPos;
    private boolean pending;
    private boolean runPending;
    private boolean groupsDirty;
    private int runRequestId;
    private long runSentAt;
    private long sentAt;
    private Component status = Component.empty();

    public CommandBlockListScreen() {
        this("", "");
    }

    /**
     * An empty group id selects the nearby-blocks list titled by translation; otherwise the
     * group's name is the title and requests target that group's members.
     */
    public CommandBlockListScreen(String groupId, String groupName) {
        super(groupId.isEmpty() ? tr("title") : Component.literal(groupName));
        this.groupId = groupId;
        this.groupName = groupName;
        this.radius = selectedRadius;
    }

    /**
     * Prefixes every key with the browser namespace, so `tr("loading")` looks up
     * `browser.myfirstmod.loading`.
     */
    private static Component tr(String key, Object... args) {
        return Component.translatable("browser.myfirstmod." + key, args);
    }

    @Override
    protected void init() {
        pageSize = 10;
        request(page);
    }

    private void request(int requestedPage) {
        // Scrolling only resets when the page changes, so refreshing the same page keeps the
        // player's place. `page` itself is only updated when the reply arrives.
        if (requestedPage != page) scrollOffset = 0;
        if (minecraft.player == null || minecraft.level == null) {
            onClose();
            return;
        }
        // Both packet types must be accepted by the server; otherwise no request is sent and the
        // empty table shows the missing-mod status.
        if (!ClientPlayNetworking.canSend(BrowserPackets.ListRequest.TYPE)
                || !ClientPlayNetworking.canSend(BrowserPackets.OpenRequest.TYPE)) {
            pending = false;
            entries = List.of();
            status = tr("no_server_mod");
            drawWidgets();
            return;
        }
        // Dimension and chunk are recorded now so the summary and later open/run packets have
        // values even before the reply comes back.
        dimension = minecraft.level.dimension().identifier();
        ChunkPos chunk = minecraft.player.chunkPosition();
        chunkX = chunk.x();
        chunkZ = chunk.z();
        pending = true;
        sentAt = System.currentTimeMillis();
        // A new id makes any reply still travelling for an older request fail the id check in
        // `accept`.
        requestId = ++nextRequest;
        entries = List.of();
        status = tr("loading");
        drawWidgets();
        if (!groupId.isEmpty()) {
            if (!ClientPlayNetworking.canSend(BrowserPackets.GroupRequest.TYPE)) {
                pending = false;
                status = tr("no_server_mod");
                drawWidgets();
                return;
            }
            // Group view pages come from the group "members" query, which carries no page size or
            // radius; the zero position is unused for this query.
            ClientPlayNetworking.send(new BrowserPackets.GroupRequest(
                    requestId, "members", groupId, "", BlockPos.ZERO, requestedPage));
        } else {
            ClientPlayNetworking.send(new BrowserPackets.ListRequest(
                    requestId, requestedPage, pageSize, radius));
        }
    }

    private boolean currentDimension(Identifier id) {
        return minecraft.level != null && minecraft.level.dimension().identifier().equals(id);
    }

    public void accept(BrowserPackets.ListReply reply) {
        // Replies that are late, superseded or from another dimension are dropped without touching
        // the screen.
        if (!pending || requestId != reply.requestId() || !currentDimension(reply.dimension())) return;
        pending = false;
        dimension = reply.dimension();
        chunkX = reply.chunkX();
        chunkZ = reply.chunkZ();
        page = reply.page();
        total = reply.total();
        entries = reply.entries();
        stoppedBlocks.clear();
        // The reply's stopped flags reseed the local stopped set, so stop-button colouring
        // reflects the server after every page load.
        for (BrowserPackets.Entry entry : entries) if (entry.stopped()) stoppedBlocks.add(entry.pos());
        // A server error key wins; otherwise an empty result and a filled one get different hints.
        status = !reply.error().isEmpty() ? Component.translatable(reply.error())
                : total == 0 ? tr("empty") : tr("hint");
        drawWidgets();
    }

    private void open(BrowserPackets.Entry entry) {
        // Only one list-or-open request runs at a time; clicks while one is pending are ignored.
        if (pending || minecraft.player == null) return;
        pending = true;
        sentAt = System.currentTimeMillis();
        requestId = ++nextRequest;
        status = tr("opening");
        drawWidgets();
        // The current radius goes along so the server can apply the same range rule used for the
        // list.
        ClientPlayNetworking.send(new BrowserPackets.OpenRequest(requestId, dimension, entry.pos(), radius));
    }

    public void accept(BrowserPackets.OpenReply reply) {
        if (!pending || requestId != reply.requestId() || !currentDimension(reply.dimension())) return;
        pending = false;
        if (!reply.error().isEmpty()) {
            status = Component.translatable(reply.error());
            drawWidgets();
            return;
        }
        // Outside a group the block must still be within the selected range of the player.
        if (minecraft.player == null || (groupId.isEmpty()
                && !CommandBlockBrowser.withinRange(minecraft.player.chunkPosition(), reply.pos(), radius))) {
            status = tr("moved");
            drawWidgets();
            return;
        }
        // The reply carries block state id and saved data; a null payload or data that does not
        // load as a command block falls through to the "missing" status below.
        BlockEntity snapshot = reply.data() == null ? null
                : BlockEntity.loadStatic(reply.pos(), Block.stateById(reply.stateId()), reply.data(),
                minecraft.level.registryAccess());
        if (snapshot instanceof CommandBlockEntity commandBlock) {
            // The loaded entity is a detached snapshot; giving it the client level lets the edit
            // screen work with it like a block in the world.
            commandBlock.setLevel(minecraft.level);
            CommandBlockEditScreen editor = new BrowserCommandBlockEditScreen(commandBlock, this);
            minecraft.setScreen(editor);
            // Runs after `setScreen` so the editor fills its fields from the snapshot once its own
            // widgets exist.
            editor.updateGui();
            return;
        }
        status = tr("missing");
        drawWidgets();
    }

    public void accept(BrowserPackets.RunReply reply) {
        // Run and stop share `runRequestId`, so only the most recent control action is accepted.
        if (!runPending || reply.requestId() != runRequestId) return;
        runPending = false;
        // The stopped set only changes on these outcome keys; any other message, such as an error,
        // leaves the local stopped state as it was.
        if (reply.message().equals("browser.myfirstmod.stopped")
                || reply.message().equals("browser.myfirstmod.resumed")
                || reply.message().equals("browser.myfirstmod.run_sent")
                || reply.message().equals("browser.myfirstmod.run_skipped")
                || reply.message().equals("browser.myfirstmod.no_command")) {
            if (reply.stopped()) stoppedBlocks.add(controlPos);
            else stoppedBlocks.remove(controlPos);
        }
        status = Component.translatable(reply.message());
        // Only the run and stop buttons are refreshed, not the whole table, so text typed into
        // name boxes survives the reply.
        updateRunButtons();
    }

    private void run(BrowserPackets.Entry entry) {
        // A control action is refused while either a list request or another control action is in
        // flight.
        if (pending || runPending) return;
        controlPos = entry.pos();
        runPending = true;
        runSentAt = System.currentTimeMillis();
        runRequestId = ++nextRequest;
        status = tr("running");
        updateRunButtons();
        ClientPlayNetworking.send(new BrowserPackets.RunRequest(
                runRequestId, dimension, entry.pos(), radius));
    }

    private void stop(BrowserPackets.Entry entry) {
        if (pending || runPending) return;
        controlPos = entry.pos();
        runPending = true;
        runSentAt = System.currentTimeMillis();
        runRequestId = ++nextRequest;
        status = tr("changing_stop");
        updateRunButtons();
        ClientPlayNetworking.send(new BrowserPackets.StopRequest(runRequestId, dimension, entry.pos(), radius));
    }

    private void updateRunButtons() {
        for (int i = 0; i < entries.size(); i++) {
            // Offset 3 within each row's seven widgets is the run button and offset 4 the stop
            // button, following the order `drawWidgets` adds them.
            tableWidgets.get(i * 7 + 3).active = !pending && !runPending
                    && !entries.get(i).kind().equals("MISSING")
                    && ClientPlayNetworking.canSend(BrowserPackets.RunRequest.TYPE);
            var stop = tableWidgets.get(i * 7 + 4);
            stop.active = !pending && !runPending && !entries.get(i).kind().equals("MISSING")
                    && ClientPlayNetworking.canSend(BrowserPackets.StopRequest.TYPE);
            boolean stopped = stoppedBlocks.contains(entries.get(i).pos());
            // A stopped block shows a red stop label and a tooltip that offers resuming instead of
            // stopping.
            stop.setMessage(stopped ? tr("stop").copy().withStyle(ChatFormatting.RED) : tr("stop"));
            stop.setTooltip(Tooltip.create(tr(stopped ? "stop_resume_hint" : "stop_hint")));
        }
    }

    private int runButtonWidth() { return 24; }

    private void drawWidgets() {
        // Every widget is discarded and rebuilt, so each call re-applies the current pending state
        // to every control.
        clearWidgets();
        tableWidgets.clear();
        int left = 12;
        int tableWidth = width - 44;
        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.get(i);
            String coordinates = entry.pos().getX() + ", " + entry.pos().getY() + ", " + entry.pos().getZ();
            String kind = tr("kind." + entry.kind()).getString();
            String preview = entry.kind().equals("MISSING") ? tr("missing").getString()
                    : entry.preview().isEmpty() ? tr("no_command").getString() : entry.preview();
            // Rows start 48 pixels apart. With a width of 400, the table is 356 wide and the row
            // 356 − 24 − 50 − 8 = 274, leaving room for the group and run columns.
            var row = new BlockRow(left, 80 + i * 48,
                    tableWidth - runButtonWidth() - groupButtonWidth() - 8,
                    entry, coordinates, kind, preview);
            row.setTooltip(Tooltip.create(Component.literal(coordinates + "\n" + kind + "\n" + preview)));
            row.active = !pending && !entry.kind().equals("MISSING");
            // Table widgets go through `addWidget` only, not as renderables; the render method
            // draws them itself inside the table's scissor region.
            addWidget(row);
            tableWidgets.add(row);

            var name = addWidget(new EditBox(font, left + 40, 104 + i * 48, tableWidth - 94,
                    22, tr("name")));
            name.setMaxLength(64);
            name.setValue(entry.name());
            name.setHint(tr("unnamed"));
            name.active = !pending;
            tableWidgets.add(name);

            var save = addWidget(new ActionIconButton(
                    width - 82, 104 + i * 48, 24, 22, "save_name", button -> {
                ClientPlayNetworking.send(new BrowserPackets.RenameRequest(
                        dimension, entry.pos(), name.getValue()));
                request(page);
            }));
            save.active = !pending && ClientPlayNetworking.canSend(BrowserPackets.RenameRequest.TYPE);
            tableWidgets.add(save);
            name.setTooltip(Tooltip.create(tr("name_hint")));

            var execute = addWidget(new ActionIconButton(
                    width - 32 - runButtonWidth(), 80 + i * 48, runButtonWidth(), 22, "run",
                    button -> run(entry)));
            execute.setTooltip(Tooltip.create(tr("run_hint")));
            tableWidgets.add(execute);
            var stop = addWidget(new ActionIconButton(
                    width - 32 - runButtonWidth(), 104 + i * 48, runButtonWidth(), 22, "stop",
                    button -> stop(entry)));
            tableWidgets.add(stop);

            // The add-to-group button sits just left of the run column, and the remove button 26
            // pixels to its right.
            int groupX = width - 36 - runButtonWidth() - groupButtonWidth();
            var group = addWidget(new GroupIconButton(groupX, 80 + i * 48, false,
                    b -> minecraft.setScreen(new CommandGroupScreen(this, entry.pos()))));
            group.active = !pending && !entry.kind().equals("MISSING")
                    && ClientPlayNetworking.canSend(BrowserPackets.GroupRequest.TYPE);
            tableWidgets.add(group);
            // In the nearby list, removal opens the group screen in removal mode. Inside a group,
            // the block is removed from this group directly, and the group reply triggers a
            // reload.
            var remove = addWidget(new GroupIconButton(groupX + 26, 80 + i * 48, true, b -> {
                if (groupId.isEmpty()) {
                    minecraft.setScreen(new CommandGroupScreen(this, entry.pos(), true));
                } else {
                    pending = true; sentAt = System.currentTimeMillis();
                    requestId = ++nextRequest;
                    ClientPlayNetworking.send(new BrowserPackets.GroupRequest(
                            requestId, "remove", groupId, "", entry.pos(), 0));
                    drawWidgets();
                }
            }));
            remove.active = !pending && ClientPlayNetworking.canSend(BrowserPackets.GroupRequest.TYPE);
            tableWidgets.add(remove);
        }
        // Run-button state and positions depend on the full widget list, so these run only after
        // every row has been added.
        updateRunButtons();
        layoutRows();

        addRenderableWidget(Button.builder(tr("groups"),
                b -> minecraft.setScreen(new CommandGroupScreen(this, null)))
                .bounds(12, 39, 70, 20).build());
        if (!groupId.isEmpty()) {
            addRenderableWidget(Button.builder(tr("back_list"),
                            b -> minecraft.setScreen(new CommandBlockListScreen()))
                    .bounds(86, 39, 70, 20).build());
        }
        // Range buttons appear only outside a group view. Options 0 to 2 each pick a radius, and
        // the active option is disabled to mark the current choice.
        for (int option = 0; groupId.isEmpty() && option <= 2; option++) {
            int selected = option;
            var range = addRenderableWidget(Button.builder(tr("range." + option), b -> {
                        radius = selected;
                        selectedRadius = selected;
                        scrollOffset = 0;
                        // The range change always restarts at the first page and the top of the
                        // table.
                        page = 0;
                        request(0);
                    }).bounds(width - 12 - 174 + option * 58, 39, 54, 20)
                    .build());
            range.active = !pending && radius != option;
            range.setTooltip(Tooltip.create(
                    tr("range_hint", option * 2 + 1, option * 2 + 1)));
        }

        // Four equal buttons centred along the bottom. At width 320 each is (320 − 36) / 4 = 71,
        // the group spans 71 × 4 + 12 = 296, and `start` is 12.
        int buttonWidth = Math.min(100, (width - 36) / 4);
        int gap = 4;
        int start = (width - (buttonWidth * 4 + gap * 3)) / 2;
        var previous = addRenderableWidget(Button.builder(tr("previous"), b -> request(page - 1))
                .bounds(start, height - 28, buttonWidth, 20).build());
        previous.active = !pending && page > 0;
        var next = addRenderableWidget(Button.builder(tr("next"), b -> request(page + 1))
                .bounds(start + buttonWidth + gap, height - 28, buttonWidth, 20).build());
        // With 25 results and 10 per page, page 1 gives 20 < 25 and stays enabled, while page 2
        // gives 30 < 25 and disables it.
        next.active = !pending && (page + 1) * pageSize < total;
        var refresh = addRenderableWidget(Button.builder(tr("refresh"), b -> request(0))
                .bounds(start + (buttonWidth + gap) * 2, height - 28, buttonWidth, 20).build());
        refresh.active = !pending;
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(start + (buttonWidth + gap) * 3, height - 28, buttonWidth, 20).build());
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void tick() {
        // Group changes announced by the server are applied only once nothing is in flight, and
        // only the group view reloads for them.
        if (groupsDirty && !pending && !runPending) {
            groupsDirty = false;
            if (!groupId.isEmpty()) request(page);
        }
        // A run or stop reply not seen within ten seconds releases the control buttons and reports
        // a timeout.
        if (runPending && System.currentTimeMillis() - runSentAt > 10_000) {
            runPending = false;
            status = tr("run_timeout");
            updateRunButtons();
        }
        if (minecraft.player == null || minecraft.level == null) {
            onClose();
            return;
        }
        // After a dimension change the old positions are meaningless, so a fresh nearby list
        // replaces this screen.
        if (dimension != null && !currentDimension(dimension)) {
            minecraft.setScreen(new CommandBlockListScreen());
            return;
        }
        // The same ten-second limit frees a stuck list, open or group request and redraws the
        // controls enabled.
        if (pending && System.currentTimeMillis() - sentAt > 10_000) {
            pending = false;
            status = tr("timeout");
            drawWidgets();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(font, Component.literal(fit(title.getString(), width - 24)),
                width / 2, 10, 0xFFFFFFFF);
        graphics.centeredText(font,
                groupId.isEmpty()
                        ? tr("summary", chunkX, chunkZ, total, page + 1,
                        Math.max(1, (total + pageSize - 1) / pageSize))
                        : tr("group_summary", total, page + 1,
                        Math.max(1, (total + pageSize - 1) / pageSize)),
                width / 2, 26, 0xFFB8CEDD);
        // Table widgets are clipped to the scrolled area between the column headers and the status
        // line.
        graphics.enableScissor(12, 80, width - 30, viewportBottom());
        boolean inside = inTable(mouseX, mouseY);
        for (var widget : tableWidgets) {
            // With the mouse outside the table, a far-off position is passed so clipped widgets
            // never show hover highlights.
            widget.extractRenderState(graphics, inside ? mouseX : -1000, inside ? mouseY : -1000, delta);
        }
        for (int i = 0; i < entries.size(); i++) {
            // The "name" label is drawn beside the second row line, following the same scroll
            // offset as the widgets.
            int y = 110 + i * 48 - (int) Math.round(scrollOffset);
            if (y + 9 > 80 && y < viewportBottom()) {
                graphics.text(font, tr("name"), 16, y, 0xFFB8CEDD);
            }
        }
        graphics.disableScissor();
        // The scrollbar track and thumb appear only when rows overflow the viewport; the thumb
        // turns white while dragged.
        if (maxScroll() > 0) {
            graphics.fill(width - 24, 80, width - 14, viewportBottom(), 0xFF303030);
            int y = thumbTop();
            graphics.fill(width - 24, y, width - 14, y + thumbHeight(),
                    draggingScrollbar ? 0xFFFFFFFF : 0xFFB8CEDD);
        }

        graphics.text(font, tr("column.kind"), 16, 67, 0xFFB8CEDD);
        graphics.text(font, fit(tr("column.position").getString(), coordinateWidth() - 8),
                52, 67,
                0xFFB8CEDD);
        graphics.text(font, tr("column.command"), 52 + coordinateWidth(), 67,
                0xFFB8CEDD);
        graphics.centeredText(font,
                Component.literal(font.plainSubstrByWidth(status.getString(), width - 24)),
                width / 2, height - 43, 0xFFE6DCA8);
    }

    /**
     * At least 81, so the viewport is never less than one pixel tall, even on a very short window.
     */
    private int viewportBottom() { return Math.max(81, height - 52); }

    private int viewportHeight() { return viewportBottom() - 80; }

    private double maxScroll() {
        // With height 240 the viewport is 188 − 80 = 108 pixels, so ten rows of 48 give 480 − 108
        // = 372 pixels of scroll.
        return Math.max(0, entries.size() * 48 - viewportHeight());
    }

    private int thumbHeight() {
        // The thumb is scaled by the visible fraction of the rows, but never under 16 pixels or
        // above the track. In the 108-pixel, 480-pixel example it is 11664 / 480 = 24.
        return Math.min(viewportHeight(),
                Math.max(16, viewportHeight() * viewportHeight()
                        / Math.max(1, entries.size() * 48)));
    }

    private int thumbTop() {
        // Maps the offset onto the free track: in the same example an offset of 372 puts the thumb
        // at 80 + 84 = 164.
        return 80 + (int) Math.round((viewportHeight() - thumbHeight())
                * scrollOffset / Math.max(1, maxScroll()));
    }

    private boolean inTable(double x, double y) {
        return x >= 12 && x < width - 30 && y >= 80 && y < viewportBottom();
    }

    private void layoutRows() {
        // Clamping is skipped while pending because `entries` is empty then and the range would
        // drop to zero, losing the place on refresh.
        if (!pending) scrollOffset = Math.clamp(scrollOffset, 0, maxScroll());
        // Seven widgets per entry: row, run, group and remove on the first line; name, save and stop on the second.
        for (int i = 0; i < tableWidgets.size(); i++) {
            var widget = tableWidgets.get(i);
            widget.setY(80 + i / 7 * 48 - (int) Math.round(scrollOffset)
                    + ((i % 7 == 0 || i % 7 == 3 || i % 7 == 5 || i % 7 == 6) ? 0 : 24));
            // Widgets wholly outside the viewport are hidden so they take no clicks, and a hidden
            // widget loses focus so typing cannot reach an unseen name box.
            widget.visible = widget.getY() + widget.getHeight() > 80
                    && widget.getY() < viewportBottom();
            if (!widget.visible && getFocused() == widget) {
                setFocused(null);
            }
        }
    }

    private void scrollTo(double offset) {
        if (pending) return;
        scrollOffset = Math.clamp(offset, 0, maxScroll());
        layoutRows();
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // The scroll area reaches the right edge so wheel input over the scrollbar also scrolls;
        // each notch moves 24 pixels.
        if (x >= 12 && x < width - 12 && y >= 80 && y < viewportBottom()
                && vertical != 0) {
            scrollTo(scrollOffset - vertical * 24);
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!pending && event.button() == 0
                && maxScroll() > 0
                && event.x() >= width - 26 && event.x() < width - 12
                && event.y() >= 80 && event.y() < viewportBottom()) {
            int top = thumbTop();
            // Grabbing the thumb keeps the cursor's offset within it. Clicking elsewhere on the
            // track centres the thumb on the cursor.
            grabOffset = event.y() >= top && event.y() < top + thumbHeight()
                    ? event.y() - top : thumbHeight() / 2.0;
            draggingScrollbar = true;
            dragScrollbar(event.y());
            return true;
        }
        if (!inTable(event.x(), event.y())) {
            // Hiding every table widget stops a partly clipped widget from taking a click outside
            // the drawn table. The `finally` block restores visibility even if the handler throws.
            for (var widget : tableWidgets) widget.visible = false;
            try {
                return super.mouseClicked(event, doubleClick);
            } finally {
                layoutRows();
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void dragScrollbar(double y) {
        // Inverts `thumbTop`: with the thumb grabbed at its top and the cursor at 164, (164 − 80)
        // × 372 / 84 gives an offset of 372.
        scrollTo((y - 80 - grabOffset) * maxScroll()
                / Math.max(1, viewportHeight() - thumbHeight()));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingScrollbar) {
            dragScrollbar(event.y());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    private int groupButtonWidth() { return 50; }

    /**
     * A compact button whose label is replaced by an icon. The label key is still passed for
     * narration, and the tooltip key is the action plus "_hint", except for saving a name.
     */
    private final class ActionIconButton extends Button {
        private final String action;

        ActionIconButton(int x, int y, int width, int height, String action,
                         Button.OnPress onPress) {
            super(x, y, width, height, tr(action), onPress, DEFAULT_NARRATION);
            this.action = action;
            setTooltip(Tooltip.create(tr(action.equals("save_name") ? "save_name"
                    : action + "_hint")));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            extractDefaultSprite(g);
            int x = getX() + (getWidth() - 16) / 2;
            int y = getY() + (getHeight() - 16) / 2;
            // Stop shows an unlit torch texture; saving shows a name tag; any other action shows a
            // lit redstone torch item.
            if (action.equals("stop")) {
                g.blit(RenderPipelines.GUI_TEXTURED,
                        Identifier.fromNamespaceAndPath("minecraft",
                                "textures/block/redstone_torch_off.png"),
                        x, y, 0.0F, 0.0F, 16, 16, 16, 16);
            }
            else g.item(new ItemStack(action.equals("save_name") ? Items.NAME_TAG
                    : Items.REDSTONE_TORCH), x, y);
        }
    }

    private int coordinateWidth() {
        // A third of the space left after the side columns, kept between 76 and 90: at width 400
        // that is (400 − 162) / 3 = 79.
        return Math.max(76, Math.min(90, (width - 88 - runButtonWidth() - groupButtonWidth()) / 3));
    }

    private String fit(String text, int available) {
        // Text that does not fit is cut to leave room for an ellipsis, so the result never exceeds
        // `available`.
        return font.width(text) <= available ? text
                : font.plainSubstrByWidth(text, Math.max(0, available - font.width("…"))) + "…";
    }

    private final class BlockRow extends Button {
        private final ItemStack icon;
        private final String coordinates;
        private final String preview;

        /**
         * The combined message is only used as the button's text for narration; the visible
         * contents are drawn by `extractContents`. Clicking a row asks the server to open that
         * block.
         */
        BlockRow(int x, int y, int rowWidth, BrowserPackets.Entry entry,
                 String coordinates, String kind, String preview) {
            super(x, y, rowWidth, 22, Component.literal(kind + " | " + coordinates
                            + " | " + entry.name() + " | " + preview),
                    button -> open(entry), DEFAULT_NARRATION);
            this.coordinates = coordinates;
            this.preview = preview;
            // The icon follows the kind: repeating for AUTO, chain for SEQUENCE, and the plain
            // command block for everything else.
            Item item = switch (entry.kind()) {
                case "AUTO" -> Items.REPEATING_COMMAND_BLOCK;
                case "SEQUENCE" -> Items.CHAIN_COMMAND_BLOCK;
                default -> Items.COMMAND_BLOCK;
            };
            icon = new ItemStack(item);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            extractDefaultSprite(graphics);
            graphics.item(icon, getX() + 4, getY() + 3);
            // Disabled rows, such as missing blocks or rows during a request, draw their text
            // greyed out.
            int textColor = active ? 0xFFFFFFFF : 0xFFA0A0A0;
            int coordinateX = getX() + 40;
            int commandX = coordinateX + coordinateWidth();
            graphics.text(font, fit(coordinates, coordinateWidth() - 8), coordinateX,
                    getY() + 7, textColor);
            graphics.text(font, fit(preview, getRight() - commandX - 8),
                    commandX, getY() + 7, textColor);
        }
    }

    /**
     * Draws a small 2×2 grid of squares as the group symbol, with a barrier item over it when the
     * button removes rather than adds.
     */
    private final class GroupIconButton extends Button {
        private final boolean removal;

        GroupIconButton(int x, int y, boolean removal, Button.OnPress onPress) {
            super(x, y, 24, 22, tr(removal ? "group_remove" : "group_add"),
                    onPress, DEFAULT_NARRATION);
            this.removal = removal;
            setTooltip(Tooltip.create(tr(removal ? "group_remove" : "group_add")));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            extractDefaultSprite(g);
            int left = getX() + 6;
            int top = getY() + 5;
            int color = active ? 0xFFFFFFFF : 0xFF888888;
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < 2; col++)
                    g.fill(left + col * 7, top + row * 7,
                            left + col * 7 + 5, top + row * 7 + 5, color);
            if (removal) g.item(new ItemStack(Items.BARRIER), getX() + 4, getY() + 3);
        }
    }

    public void accept(BrowserPackets.GroupReply reply) {
        // Id −1 marks a server notice that groups changed rather than an answer to a request; the
        // reload waits for `tick`.
        if (reply.requestId() == -1) {
            groupsDirty = true;
            return;
        }
        if (!pending || requestId != reply.requestId()) return;
        pending = false;
        if (!reply.error().isEmpty()) {
            status = Component.translatable(reply.error());
            drawWidgets();
        } else {
            // A successful group action, such as a removal, is followed by reloading the current
            // page so the table matches the server.
            request(page);
        }
    }
}
