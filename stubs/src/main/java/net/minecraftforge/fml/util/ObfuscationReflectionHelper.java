// Stand-in for Forge 47's ObfuscationReflectionHelper: the stand-in's classes carry the SRG names, so no remapping is needed.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {
    }

    /** The field the class itself declares under that name, made accessible. */
    public static <T> Field findField(Class<? super T> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException | RuntimeException exception) {
            throw new UnableToFindFieldException(exception);
        }
    }

    public static class UnableToFindFieldException extends RuntimeException {
        public UnableToFindFieldException(Exception cause) {
            super(cause);
        }
    }
}
