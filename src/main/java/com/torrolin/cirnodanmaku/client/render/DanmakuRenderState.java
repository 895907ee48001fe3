package com.torrolin.cirnodanmaku.client.render;

import com.torrolin.cirnodanmaku.entity.DanmakuType;

import java.util.List;

import net.minecraft.class_10017;

/** Render state for bullet rendering. */
public class DanmakuRenderState extends class_10017 {
    /** The bullet variant. */
    public DanmakuType variant = DanmakuType.ORB;
    /** Whether the bullet is currently frozen. */
    public boolean frozen;
    /** Whether the bullet has ever been frozen. */
    public boolean everFrozen;
    /** The bullet colour. */
    public int hue = 15;
    /** Native profiles: spawn frame count. */
    public int nativeSpawnFrames;
    /** Spawn animation progress in frames. */
    public float spawnFrames;
    /** Per-bullet alpha in [0,1]. */
    public float fade = 1.0f;
    /** For {@link DanmakuType#FIREBALL}: the flipbook frame. */
    public int fireFrame;
    /** Native profile shape kind. */
    public int nativeKind;
    /** Native bullets: the travel direction, for velocity-aligned shapes. */
    public float dirX, dirZ;
    /** Native bullets: the visual scale multiplier. */
    public float scale = 1.0f;
    /** FDF pipeline bullet type. */
    public int fdfType;
    /** ...the colour word. */
    public int fdfColor;
    /** ...the raw flags. */
    public int fdfFlags;
    /** ...the draw order. */
    public int fdfDrawOrder;
    /** ...the 2D size. */
    public float fdfWidth, fdfHeight;
    /** ...this frame's alpha. */
    public float fdfAlpha;
    /** The bullet's recent trail samples; empty when it has none. */
    public List<FdfTrails.Sample> fdfTrails = List.of();
}
