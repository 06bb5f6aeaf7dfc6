/*
 * Lets the player browse the server's command-block groups, open one, and create, rename or delete
 * groups, or, when given a target block, add that block to a group or remove it from one. Each
 * action goes out through send as a GroupRequest with a fresh request id, and accept acts only on
 * the GroupReply carrying that id. tick gives up on a request after ten seconds. draw rebuilds
 * every widget from the shared state (pending, editing, page, groups, draft), so each state change
 * is followed by a call to it, and extractRenderState paints the panel, the tracked widgets and a
 * status line.
 */
package com.example.myfirstmod.client;

import com.example.myfirstmod.BrowserPackets;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class CommandGroupScreen extends Screen {
    /**
     * Static, so ids keep rising across every instance of this screen; a reply is matched against
     * the id last sent from this instance.
     */
    private static int nextRequest;
    private final CommandBlockListScreen parent;
    private final BlockPos target;
    /**
     * With a target, true makes the screen ask for the groups "containing" the block and turns a
     * pick into "remove" instead of "add"; it also hides the create button.
     */
    private final boolean removal;
    private final ClientLevel world = Minecraft.getInstance().level;
    /**
     * Widgets are registered with addWidget rather than as renderables, so this list is what
     * extractRenderState draws by hand; draw clears it together with clearWidgets.
     */
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private List<BrowserPackets.GroupInfo> groups = List.of();
    private boolean pending;
    private boolean editing;
    private String editingId = "", draft = "";
    private int requestId, page, left, top, panelWidth, panelHeight, rows;
    private String action = "";
    private long sentAt;
    private Component status = Component.empty();
    private EditBox name;

    public CommandGroupScreen(CommandBlockListScreen parent, BlockPos target) {
        this(parent, target, false);
    }

    public CommandGroupScreen(CommandBlockListScreen parent, BlockPos target, boolean removal) {
        super(tr(removal ? "group_remove" : "groups"));
        this.parent = parent;
        this.target = target;
        this.removal = removal;
    }

    private static Component tr(String key, Object... args) {
        return Component.translatable("browser.myfirstmod." + key, args);
    }

    @Override
    protected void init() {
        if (name != null) {
            draft = name.getValue();
        }
        // With a target the panel is narrower: at width 400, 0.62*400 = 248, raised to 260, capped
        // at 376, giving 260. Without a target it spans the width minus 24.
        panelWidth = target == null ? width - 24 : Math.min(width - 24, Math.max(260, (int) (width * 0.62)));
        panelHeight = height - 24;
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        // Space left for group rows after header and footer, e.g. panelHeight 200 gives
        // (200-110)/26 = 3 rows; never below 1 on tiny windows.
        rows = Math.max(1, (panelHeight - 110) / 26);
        draw();
        // init also runs on resize, so no new request is started while one is in flight or while a
        // name is being edited.
        if (!pending && !editing) {
            send(removal ? "containing" : "list", "", "");
        }
    }

    private void send(String action, String id, String value) {
        // Fails when the server does not accept the mod's channel; the error goes to the status
        // line and nothing becomes pending.
        if (!ClientPlayNetworking.canSend(BrowserPackets.GroupRequest.TYPE)) {
            status = tr("no_server_mod");
            draw();
            return;
        }
        this.action = action;
        pending = true;
        sentAt = System.currentTimeMillis();
        // A new id makes any answer to an earlier request fail the match in accept.
        requestId = ++nextRequest;
        draw();
        ClientPlayNetworking.send(new BrowserPackets.GroupRequest(
                requestId, action, id, value, target == null ? BlockPos.ZERO : target, 0));
    }

    public void accept(BrowserPackets.GroupReply reply) {
        // A reply with id -1 answers no request of ours; reload the list when idle.
        if (reply.requestId() == -1) {
            if (!pending && !editing) {
                send(removal ? "containing" : "list", "", "");
            }
            return;
        }
        // Drops replies that arrive after tick timed the request out, or that answer an older
        // request.
        if (!pending || reply.requestId() != requestId) {
            return;
        }
        pending = false;
        if (!reply.error().isEmpty()) {
            status = Component.translatable(reply.error());
            draw();
            return;
        }
        groups = reply.groups();
        // Membership changes finish the job and return to the parent screen; list, create, rename
        // and delete keep this screen open with the refreshed groups.
        if (action.equals("add") || action.equals("create_add") || action.equals("remove")) {
            minecraft.setScreen(parent);
        } else {
            editing = false;
            editingId = "";
            draft = "";
            name = null;
            status = Component.empty();
            // Keeps the page valid after the list shrinks: with 3 rows, going from 7 groups to 6
            // lowers the last page from 6/3 = 2 to 5/3 = 1, so page 2 becomes 1; an empty list
            // gives page 0.
            page = Math.clamp(page, 0, Math.max(0, (groups.size() - 1) / rows));
            draw();
        }
    }

    private Button button(Component label, int x, int y, int w, Button.OnPress press) {
        Button button = addWidget(Button.builder(label, press).bounds(x, y, w, 20).build());
        // Every button is disabled while a request is pending; the back button is forced active
        // right after it is made.
        button.active = !pending;
        widgets.add(button);
        return button;
    }

    private void draw() {
        if (name != null) {
            draft = name.getValue();
        }
        clearWidgets();
        widgets.clear();
        name = null;
        button(tr(target == null ? "back_list" : "group_cancel"), left + 8, top + 8, 70, b -> {
            if (target == null) {
                minecraft.setScreen(new CommandBlockListScreen());
            } else {
                onClose();
            }
        }).active = true;
        if (editing) {
            name = addWidget(new EditBox(
                    font, left + 16, top + 62, panelWidth - 32, 20, tr("group_name")));
            name.setMaxLength(64);
            name.setValue(draft);
            name.active = !pending;
            widgets.add(name);
            Button save = button(tr("group_save"), left + 16, top + 94, panelWidth - 32, b -> {
                draft = name.getValue();
                // An empty editingId means a new group: "create" in the plain browser,
                // "create_add" when a target block should join it; otherwise the existing group is
                // renamed.
                send(editingId.isEmpty() ? target == null ? "create" : "create_add" : "rename", editingId, draft);
            });
            // Save stays off for a blank name; the responder below re-evaluates this on every
            // keystroke.
            save.active = !pending && !draft.isBlank();
            name.setResponder(value -> {
                draft = value;
                save.active = !pending && !value.isBlank();
            });
            setInitialFocus(name);
            button(tr("group_cancel"), left + 16, top + panelHeight - 30, panelWidth - 32, b -> {
                editing = false;
                draft = "";
                name = null;
                draw();
            });
        } else {
            // Shows indices page*rows up to the end of that page, e.g. page 1 with 3 rows shows
            // groups 3, 4 and 5.
            for (int i = 0; i < rows && page * rows + i < groups.size(); i++) {
                BrowserPackets.GroupInfo g = groups.get(page * rows + i);
                int y = top + 40 + i * 26;
                // Rename and delete exist only in the plain browser, so 150 px are reserved for
                // them there.
                int renameWidth = target == null ? 150 : 0;
                Button select = button(Component.literal(g.name() + " (" + g.count() + ")"),
                        left + 12, y, panelWidth - 24 - renameWidth, b -> {
                            if (target != null) {
                                send(removal ? "remove" : "add", g.id(), "");
                            } else {
                                minecraft.setScreen(new CommandBlockListScreen(g.id(), g.name()));
                            }
                        });
                select.setTooltip(Tooltip.create(Component.literal(g.name())));
                if (target == null) {
                    button(tr("group_rename"), left + panelWidth - 158, y, 66, b -> {
                        editing = true;
                        editingId = g.id();
                        draft = g.name();
                        draw();
                    });
                }
                if (target == null) {
                    button(tr("group_delete"), left + panelWidth - 88, y, 76, b -> send("delete", g.id(), ""));
                }
            }
            int y = top + panelHeight - 54;
            button(tr("previous"), left + 12, y, 70, b -> {
                page--;
                draw();
            }).active = !pending && page > 0;
            button(tr("next"), left + panelWidth - 82, y, 70, b -> {
                page++;
                draw();
            }).active = !pending && (page + 1) * rows < groups.size();
            if (!removal) {
                button(tr("group_create"), left + 12, top + panelHeight - 28, panelWidth - 24, b -> {
                    editing = true;
                    editingId = "";
                    draft = "";
                    draw();
                });
            }
        }
    }

    @Override
    public void tick() {
        // Leaves the screen once the world changes or the player is gone.
        if (minecraft.level != world || minecraft.player == null) {
            onClose();
        } else if (pending && System.currentTimeMillis() - sentAt > 10000L) {
            // Give up on a request the server has not answered in time.
            pending = false;
            status = tr("timeout");
            draw();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float delta) {
        super.extractRenderState(graphics, x, y, delta);
        int right = left + panelWidth;
        int bottom = top + panelHeight;
        // Layers a dark outline, grey border and light face, then white highlights on top and left
        // and dark shadows on bottom and right for a raised look.
        graphics.fill(left, top, right, bottom, 0xFF101010);
        graphics.fill(left + 1, top + 1, right - 1, bottom - 1, 0xFF555555);
        graphics.fill(left + 2, top + 2, right - 2, bottom - 2, 0xFFC6C6C6);
        graphics.fill(left + 2, top + 2, right - 3, top + 4, 0xFFFFFFFF);
        graphics.fill(left + 2, top + 2, left + 4, bottom - 3, 0xFFFFFFFF);
        graphics.fill(left + 3, bottom - 4, right - 2, bottom - 2, 0xFF555555);
        graphics.fill(right - 4, top + 3, right - 2, bottom - 2, 0xFF555555);
        graphics.centeredText(font, editing ? tr("group_name") : title, left + panelWidth / 2, top + 14, 0xFFFFFFFF);
        for (AbstractWidget widget : widgets) {
            widget.extractRenderState(graphics, x, y, delta);
        }
        if (!editing && groups.isEmpty() && !pending) {
            graphics.centeredText(font, tr(removal ? "group_no_membership" : "group_empty"),
                    width / 2, top + 46, 0xFF404040);
        }
        // Status text is cut to the panel width minus 20 and placed above the bottom buttons,
        // lower in edit mode where the layout differs.
        graphics.centeredText(font,
                Component.literal(font.plainSubstrByWidth((pending ? tr("loading") : status).getString(), panelWidth - 20)),
                width / 2, top + panelHeight - (editing ? 44 : 68), 0xFF703030);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
