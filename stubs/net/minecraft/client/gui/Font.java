package net.minecraft.client.gui;

/** Stand-in for Minecraft 26.1's Font: every character is 6 pixels wide. */
public class Font {
    public int width(String text) { return text.length() * 6; }

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.clamp(width / 6, 0, text.length()));
    }
}
