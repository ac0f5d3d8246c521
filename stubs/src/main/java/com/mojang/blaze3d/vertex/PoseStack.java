// Stand-in for Minecraft 1.20.1's PoseStack: a real stack of JOML transformation matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.addLast(new Pose(new Matrix4f()));
    }

    public void m_85836_() {
        this.poses.addLast(new Pose(new Matrix4f(this.last().pose())));
    }

    public void m_85849_() {
        if (this.poses.size() == 1) {
            throw new IllegalStateException("Pose stack popped below its base pose");
        }
        this.poses.removeLast();
    }

    public void m_252880_(float x, float y, float z) {
        this.last().pose().translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        this.last().pose().scale(x, y, z);
    }

    public void m_252781_(Quaternionf rotation) {
        this.last().pose().rotate(rotation);
    }

    public Pose last() {
        return this.poses.getLast();
    }

    /** True when every push has been matched by a pop. */
    public boolean clear() {
        return this.poses.size() == 1;
    }

    /**
     * Keeps only the position matrix; Minecraft's Pose also holds a normal matrix, which its scale
     * and rotation update.
     */
    public record Pose(Matrix4f pose) {
    }
}
