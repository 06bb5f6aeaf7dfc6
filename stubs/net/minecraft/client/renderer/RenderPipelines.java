package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** Stand-in for Minecraft 26.1's RenderPipelines. */
public final class RenderPipelines {
    /**
     * Here it is an empty object, while the game's pipeline is built with shaders and render
     * state.
     */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline();

    private RenderPipelines() {}
}
