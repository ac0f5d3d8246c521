/*
 * The four possible outcomes of analysing a build: work available, waiting for materials,
 * completed or blocked.
 */
package com.valvoza.beeworkforce.construction;

public enum BuildAnalysis {
    HAS_WORK,
    WAITING_FOR_MATERIALS,
    COMPLETED,
    BLOCKED
}
