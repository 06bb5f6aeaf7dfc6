package net.minecraft.client.input;

/** Stand-in for Minecraft 26.1's MouseButtonInfo. */
public record MouseButtonInfo(int button, int modifiers) {}
