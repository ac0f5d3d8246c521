// Stand-in for Minecraft 1.20.1's BlockPos: only what Bee Workforce calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos m_274446_(Position position) {
        return new BlockPos((int) Math.floor(position.x()), (int) Math.floor(position.y()), (int) Math.floor(position.z()));
    }

    /** Packs x and z in 26 bits each and y in 12, as the game's long form does. */
    public long m_121878_() {
        long packed = 0L;
        packed |= ((long) this.m_123341_() & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS);
        packed |= ((long) this.m_123342_() & ((1L << Y_BITS) - 1));
        packed |= ((long) this.m_123343_() & ((1L << XZ_BITS) - 1)) << Y_BITS;
        return packed;
    }


    @Override
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(this.m_123341_() + dx, this.m_123342_() + dy, this.m_123343_() + dz);
    }

    public BlockPos m_121955_(Vec3i offset) {
        return this.m_7918_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());
    }

    public BlockPos m_121945_(Direction direction) {
        return this.m_7918_(direction.m_122429_(), direction.getStepY(), direction.m_122431_());
    }


    @Override
    public BlockPos m_7494_() {
        return this.m_7918_(0, 1, 0);
    }

    @Override
    public BlockPos m_7495_() {
        return this.m_7918_(0, -1, 0);
    }

    public BlockPos m_7949_() {
        return this;
    }

    /** Every position of the inclusive box between the two corners, x fastest, then z, then y. */
    public static Iterable<BlockPos> m_121940_(BlockPos first, BlockPos second) {
        int minX = Math.min(first.m_123341_(), second.m_123341_());
        int minY = Math.min(first.m_123342_(), second.m_123342_());
        int minZ = Math.min(first.m_123343_(), second.m_123343_());
        int maxX = Math.max(first.m_123341_(), second.m_123341_());
        int maxY = Math.max(first.m_123342_(), second.m_123342_());
        int maxZ = Math.max(first.m_123343_(), second.m_123343_());
        long sizeX = maxX - minX + 1L;
        long sizeZ = maxZ - minZ + 1L;
        long total = sizeX * (maxY - minY + 1L) * sizeZ;
        // Each call to next gives a new position here, whereas the game's betweenClosed hands back
        // one mutable position that it moves on every step, so callers there must copy a position
        // to keep it.
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return this.index < total;
            }

            @Override
            public BlockPos next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                long i = this.index++;
                int x = (int) (i % sizeX);
                int z = (int) (i / sizeX % sizeZ);
                int y = (int) (i / sizeX / sizeZ);
                return new BlockPos(minX + x, minY + y, minZ + z);
            }
        };
    }

}
