/*
 * Carries the outcome of a blueprint check: a Status plus the measured version, dimensions, block
 * count and serialized size, and counts of rejected and warning entries. The factories clamp
 * negative entry counts to zero and map a null status to MISSING_DATA in invalid(). isValid is
 * true only for Status.VALID.
 */
package com.valvoza.beeworkforce.item;

public record BlueprintValidationResult(
    BlueprintValidationResult.Status status,
    int version,
    int sizeX,
    int sizeY,
    int sizeZ,
    int blockCount,
    int serializedBytes,
    int rejectedEntryCount,
    int warningEntryCount) {
  /**
   * This shorter overload sets both entry counts to zero.
   */
  public static BlueprintValidationResult valid(int version, int sizeX, int sizeY, int sizeZ, int blockCount,
      int serializedBytes) {
    return valid(version, sizeX, sizeY, sizeZ, blockCount, serializedBytes, 0, 0);
  }

  public static BlueprintValidationResult valid(int version, int sizeX, int sizeY, int sizeZ, int blockCount,
      int serializedBytes, int rejectedEntryCount, int warningEntryCount) {
    return new BlueprintValidationResult(Status.VALID, version, sizeX, sizeY, sizeZ, blockCount, serializedBytes,
        Math.max(0, rejectedEntryCount), Math.max(0, warningEntryCount));
  }

  public static BlueprintValidationResult invalid(Status status, int version, int sizeX, int sizeY, int sizeZ,
      int blockCount, int serializedBytes) {
    return invalid(status, version, sizeX, sizeY, sizeZ, blockCount, serializedBytes, 0, 0);
  }

  /**
   * A null status becomes MISSING_DATA, and negative counts are clamped, so -3 rejected entries is
   * stored as 0. The status is otherwise taken as given, so passing VALID here still yields a
   * valid result.
   */
  public static BlueprintValidationResult invalid(Status status, int version, int sizeX, int sizeY, int sizeZ,
      int blockCount, int serializedBytes, int rejectedEntryCount, int warningEntryCount) {
    return new BlueprintValidationResult(status == null ? Status.MISSING_DATA : status, version, sizeX, sizeY, sizeZ,
        blockCount, serializedBytes, Math.max(0, rejectedEntryCount), Math.max(0, warningEntryCount));
  }

  public boolean isValid() {
    return status == Status.VALID;
  }

  public enum Status {
    VALID,
    MISSING_DATA,
    MALFORMED_VERSION,
    UNSUPPORTED_VERSION,
    MALFORMED_DIMENSIONS,
    DIMENSION_LIMIT_EXCEEDED,
    MISSING_BLOCK_LIST,
    EMPTY_BLOCK_LIST,
    BLOCK_COUNT_EXCEEDS_VOLUME,
    BLOCK_LIMIT_EXCEEDED,
    SERIALIZED_SIZE_LIMIT_EXCEEDED,
    MALFORMED_ENTRY,
    ENTRY_OUT_OF_BOUNDS,
    DUPLICATE_ENTRY,
    INVALID_BLOCK_STATE
  }
}
