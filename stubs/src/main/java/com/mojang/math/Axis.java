// Stand-in for Minecraft 1.20.1's com.mojang.math.Axis: a rotation axis handing out JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf m_252977_(float degrees) {
        return this.rotation((float) Math.toRadians(degrees));
    }
}
