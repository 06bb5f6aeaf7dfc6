package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft 26.1's RenderPipeline: nothing is rendered here. */
public final class RenderPipeline {}
