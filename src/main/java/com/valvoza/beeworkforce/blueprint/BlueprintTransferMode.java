/*
 * Two modes of a blueprint transfer: export or import.
 */
package com.valvoza.beeworkforce.blueprint;

public enum BlueprintTransferMode {
    EXPORT,
    IMPORT
}
