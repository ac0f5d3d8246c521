/*
 * One row of the blueprint catalog: either an available blueprint whose metadata fields are copied
 * in, or an invalid one with null kind, empty display name, zero sizes and counts, and an error
 * key. Both factories turn a null source into USER, and turn null strings into "" while trimming
 * others.
 */
package com.valvoza.beeworkforce.item;

public record BlueprintCatalogEntry(
        BlueprintProjectSource source,
        String sourceId,
        boolean valid,
        BlueprintExternalFileData.BlueprintFileKind kind,
        String displayName,
        int sizeX,
        int sizeY,
        int sizeZ,
        int storedBlockCount,
        int sectionCount,
        String errorKey
) {
    /**
     * metadata must not be null, since every field is read from it. The error key is always "" for
     * available entries.
     */
    public static BlueprintCatalogEntry available(
            BlueprintProjectSource source,
            String sourceId,
            BlueprintExternalFileData.BlueprintFileMetadata metadata
    ) {
        return new BlueprintCatalogEntry(
                safeSource(source),
                safe(sourceId),
                true,
                metadata.kind(),
                metadata.displayName(),
                metadata.sizeX(),
                metadata.sizeY(),
                metadata.sizeZ(),
                metadata.storedBlockCount(),
                metadata.sectionCount(),
                ""
        );
    }

    /**
     * A null or blank key becomes "invalid"; for example "  read_failed " is stored as
     * "read_failed", and "  " becomes "invalid".
     */
    public static BlueprintCatalogEntry invalid(
            BlueprintProjectSource source,
            String sourceId,
            String errorKey
    ) {
        return new BlueprintCatalogEntry(
                safeSource(source),
                safe(sourceId),
                false,
                null,
                "",
                0,
                0,
                0,
                0,
                0,
                safe(errorKey).isEmpty() ? "invalid" : safe(errorKey)
        );
    }

    private static BlueprintProjectSource safeSource(BlueprintProjectSource source) {
        return source == null ? BlueprintProjectSource.USER : source;
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
