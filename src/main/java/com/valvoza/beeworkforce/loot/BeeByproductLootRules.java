/*
 * Picks the loot table for a biome from an immutable list of rules. Each rule is scored by
 * priority and match rank, and a fallback table is used when no rule matches.
 */
package com.valvoza.beeworkforce.loot;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class BeeByproductLootRules {
    /**
     * Fallback used when no rule matches the biome or any of its tags.
     */
    public static final ResourceLocation DEFAULT_FALLBACK_LOOT_TABLE = ResourceLocation.m_135820_("beeworkforce:bee_byproducts/common");

    private final List<BeeByproductLootRule> rules;
    private final ResourceLocation fallbackLootTable;

    public BeeByproductLootRules(Collection<BeeByproductLootRule> rules) {
        this(rules, DEFAULT_FALLBACK_LOOT_TABLE);
    }

    public BeeByproductLootRules(Collection<BeeByproductLootRule> rules, ResourceLocation fallbackLootTable) {
        // The list is copied, so the rule set stays fixed even if the caller's collection changes.
        this.rules = List.copyOf(Objects.requireNonNull(rules, "rules"));
        this.fallbackLootTable = Objects.requireNonNull(fallbackLootTable, "fallbackLootTable");
    }

    public ResourceLocation resolveLootTable(ResourceLocation biomeId, Collection<ResourceLocation> biomeTagIds) {
        return resolveRule(biomeId, biomeTagIds)
                .map(BeeByproductLootRule::lootTable)
                .orElse(fallbackLootTable);
    }

    /**
     * Only matching rules compete; a higher priority wins, then an exact biome match (rank 2)
     * beats a tag match (rank 1), then the smaller id string wins. For example, two priority-5
     * rules that match by tag and by exact biome resolve to the exact one, and equal ties go to
     * "a:x" over "a:y", so list order does not decide.
     */
    public Optional<BeeByproductLootRule> resolveRule(ResourceLocation biomeId, Collection<ResourceLocation> biomeTagIds) {
        BeeByproductLootRule bestRule = null;
        int bestPriority = Integer.MIN_VALUE;
        int bestRank = 0;
        for (BeeByproductLootRule rule : rules) {
            int rank = rule.matchRank(biomeId, biomeTagIds);
            if (rank <= 0) {
                continue;
            }
            if (bestRule == null
                    || rule.priority() > bestPriority
                    || (rule.priority() == bestPriority && rank > bestRank)
                    || (rule.priority() == bestPriority && rank == bestRank && rule.id().toString().compareTo(bestRule.id().toString()) < 0)) {
                bestRule = rule;
                bestPriority = rule.priority();
                bestRank = rank;
            }
        }
        return Optional.ofNullable(bestRule);
    }
}
