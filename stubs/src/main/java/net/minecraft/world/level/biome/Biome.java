// Stand-in for Minecraft 1.20.1's Biome: a temperature and whether it rains or snows.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private static final float SNOW_TEMPERATURE = 0.15F;
    private final float temperature;
    private final boolean hasPrecipitation;

    public Biome(float temperature, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    public Precipitation m_264600_(BlockPos pos) {
        if (!this.hasPrecipitation) {
            return Precipitation.NONE;
        }
        // Vanilla lowers the temperature with height and varies it by position; this stub ignores
        // pos.
        return this.temperature < SNOW_TEMPERATURE ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
