// Stand-in for Minecraft 1.20.1's GameTest annotation: only what Bee Workforce uses.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** timeoutTicks: the ticks a test has to succeed. */
    int m_177042_() default 100;

    /** template: the structure's path; empty means the method's name. */
    String m_177046_() default "";
}
