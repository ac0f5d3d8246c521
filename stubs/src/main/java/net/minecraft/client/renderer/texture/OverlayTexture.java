// Stand-in for Minecraft 1.20.1's OverlayTexture: packed overlay coordinates (no texture is made).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** White flash u 0, no red hurt tint v 10. */
    public static final int f_118083_ = pack(0, 10);

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
