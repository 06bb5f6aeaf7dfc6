package net.minecraft.client.input;

/** Stand-in for Minecraft 26.1's MouseButtonEvent. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() { return buttonInfo.button(); }
}
