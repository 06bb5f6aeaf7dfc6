package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft 26.1's GuiGraphicsExtractor: it records
 * the text and item icons drawn, so the screen can be printed; fills and textures draw nothing.
 */
public class GuiGraphicsExtractor {
    /**
     * A recorded draw keeps only the position and the string, with no font or colour.
     */
    private record Drawn(int x, int y, String text) {}

    private final List<Drawn> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}

    /**
     * Font and colour are dropped; the game's extractor draws the text.
     */
    public void text(Font font, String text, int x, int y, int color) { drawn.add(new Drawn(x, y, text)); }
    public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, color); }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x - font.width(text.getString()) / 2, y, color);
    }

    public void item(ItemStack stack, int x, int y) { text(null, "[" + stack.getItem().name() + "]", x, y, 0); }

    /** What was drawn, in lines 8 pixels high, each left to right. */
    public String screenText() {
        return drawn.stream().sorted(Comparator.comparingInt(Drawn::x))
                .collect(Collectors.groupingBy(d -> d.y() / 8, TreeMap::new,
                        Collectors.mapping(Drawn::text, Collectors.joining("  "))))
                .values().stream().collect(Collectors.joining("\n"));
    }
}
