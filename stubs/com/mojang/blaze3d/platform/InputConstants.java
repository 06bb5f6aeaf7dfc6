package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft 26.1's InputConstants: GLFW key codes. */
public final class InputConstants {
    public static final int KEY_C = 67;
    public static final int KEY_V = 86;

    public enum Type { KEYSYM }

    private InputConstants() {}
}
