/*
 * Lists the possible outcomes of a bee's latest byproduct attempt, each paired with the
 * translation key for the status message that reports it.
 */
package com.valvoza.beeworkforce.entity;

enum BeeByproductLastResult {
    NONE("message.beeworkforce.construction_bee.status_byproduct_last.none"),
    FOUND("message.beeworkforce.construction_bee.status_byproduct_last.found"),
    EMPTY("message.beeworkforce.construction_bee.status_byproduct_last.empty"),
    STORAGE_UNAVAILABLE("message.beeworkforce.construction_bee.status_byproduct_last.storage_unavailable"),
    LIFE_EXHAUSTED("message.beeworkforce.construction_bee.status_byproduct_last.life_exhausted");

    private final String translationKey;

    BeeByproductLastResult(String translationKey) {
        this.translationKey = translationKey;
    }

    /**
     * Returns the key fixed in the constant's declaration, for lookup in the translations.
     */
    String translationKey() {
        return this.translationKey;
    }
}
