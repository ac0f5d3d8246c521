// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: bytes written for a menu's extra data, read back in order.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(this.bytes);
    private int readIndex;

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        try {
            // Writes three ints (12 bytes), whereas the game packs the position into one long of 8
            // bytes.
            this.out.writeInt(pos.m_123341_());
            this.out.writeInt(pos.m_123342_());
            this.out.writeInt(pos.m_123343_());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return this;
    }

    public BlockPos m_130135_() {
        ByteBuffer buffer = ByteBuffer.wrap(this.bytes.toByteArray(), this.readIndex, 3 * Integer.BYTES);
        this.readIndex += 3 * Integer.BYTES;
        return new BlockPos(buffer.getInt(), buffer.getInt(), buffer.getInt());
    }
}
