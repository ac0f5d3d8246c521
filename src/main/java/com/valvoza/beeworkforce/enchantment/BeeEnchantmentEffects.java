/*
 * Reads, tests, copies and breeds the mod's bee enchantments in an "Enchantments" list of compound
 * entries, each holding a string "id" and a short "lvl". The stack helpers copy that list out of
 * an item's tag into a standalone tag and write it back. The query methods look up one id in such
 * a standalone tag. Breeding uses the same path: it copies each parent's list, merges the bee
 * entries and applies the result to the child stack.
 */
package com.valvoza.beeworkforce.enchantment;

import com.valvoza.beeworkforce.environment.BeeWeatherCondition;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

public final class BeeEnchantmentEffects {
    /**
     * Stacks and standalone tags use the same key, so a list can move between them unchanged.
     */
    public static final String ENCHANTMENTS_TAG = "Enchantments";

    private static final String ID_TAG = "id";
    private static final String LEVEL_TAG = "lvl";

    public static final ResourceLocation RAIN_TOLERANCE_ID = new ResourceLocation("beeworkforce", "rain_tolerance");
    public static final ResourceLocation STORM_TOLERANCE_ID = new ResourceLocation("beeworkforce", "storm_tolerance");
    public static final ResourceLocation SNOW_TOLERANCE_ID = new ResourceLocation("beeworkforce", "snow_tolerance");
    public static final ResourceLocation WATER_TOLERANCE_ID = new ResourceLocation("beeworkforce", "water_tolerance");
    public static final ResourceLocation LIFETIME_CONSERVATION_ID =
            new ResourceLocation("beeworkforce", "lifetime_conservation");
    public static final ResourceLocation BEE_SILK_TOUCH_ID =
            new ResourceLocation("beeworkforce", "bee_silk_touch");
    public static final ResourceLocation THREAT_MASKING_ID =
            new ResourceLocation("beeworkforce", "threat_masking");
    /**
     * Chance that a bee holding lifetime conservation skips consuming an action; see
     * shouldConsumeLifetimeAction.
     */
    public static final float LIFETIME_CONSERVATION_CHANCE = 0.50F;

    private BeeEnchantmentEffects() {
    }

    public static boolean isBeeEnchantment(Enchantment enchantment) {
        if (enchantment == null) {
            return false;
        }

        // The registry lookup turns the enchantment into its id, so an enchantment registered
        // under any other id counts as not a bee enchantment.
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        return isBeeEnchantmentId(id);
    }

    public static boolean isBeeEnchantmentId(ResourceLocation id) {
        // Exactly these seven ids are bee enchantments, and a null id matches none. An id left out
        // of this check is ignored by breeding and by the compatibility checks of both bee
        // enchantment classes.
        return RAIN_TOLERANCE_ID.equals(id)
                || STORM_TOLERANCE_ID.equals(id)
                || SNOW_TOLERANCE_ID.equals(id)
                || WATER_TOLERANCE_ID.equals(id)
                || LIFETIME_CONSERVATION_ID.equals(id)
                || BEE_SILK_TOUCH_ID.equals(id)
                || THREAT_MASKING_ID.equals(id);
    }

    public static CompoundTag copyEnchantmentsFromStack(ItemStack stack) {
        // Empty stacks and stacks without a tag yield an empty tag rather than null, so the result
        // can go straight to the query methods.
        if (stack == null || stack.m_41619_() || stack.m_41783_() == null) {
            return new CompoundTag();
        }

        return copyEnchantments(stack.m_41783_());
    }

    public static CompoundTag copyEnchantments(CompoundTag source) {
        CompoundTag result = new CompoundTag();
        // Only the enchantment list is carried over and every other key of the source is dropped;
        // a missing list gives an empty result.
        if (source == null || !source.m_128425_(ENCHANTMENTS_TAG, 9)) {
            return result;
        }

        ListTag enchantments = source.m_128437_(ENCHANTMENTS_TAG, 10);
        // An empty list is left out, so the result is either empty or holds a copy that later
        // edits to the source cannot reach.
        if (!enchantments.isEmpty()) {
            result.m_128365_(ENCHANTMENTS_TAG, enchantments.m_6426_());
        }

        return result;
    }

    public static void applyEnchantmentsToStack(ItemStack stack, CompoundTag enchantmentsTag) {
        if (stack == null || stack.m_41619_()) {
            return;
        }

        // A missing or empty list removes the stack's existing enchantments instead of keeping
        // them, and no tag is created just to remove a key.
        if (enchantmentsTag == null || !enchantmentsTag.m_128425_(ENCHANTMENTS_TAG, 9)) {
            if (stack.m_41783_() != null) {
                stack.m_41783_().m_128473_(ENCHANTMENTS_TAG);
            }
            return;
        }

        ListTag enchantments = enchantmentsTag.m_128437_(ENCHANTMENTS_TAG, 10);
        if (enchantments.isEmpty()) {
            if (stack.m_41783_() != null) {
                stack.m_41783_().m_128473_(ENCHANTMENTS_TAG);
            }
            return;
        }

        // Replaces the whole list with a copy, including any entries that are not bee
        // enchantments, and creates the stack's tag if it has none.
        stack.m_41784_().m_128365_(ENCHANTMENTS_TAG, enchantments.m_6426_());
    }

    public static boolean resistsWeather(CompoundTag enchantmentsTag, BeeWeatherCondition weatherCondition) {
        // Each non-clear condition needs its own tolerance: a bee with only rain tolerance resists
        // RAIN but not THUNDERSTORM.
        if (weatherCondition == null || weatherCondition == BeeWeatherCondition.CLEAR) {
            return false;
        }

        return switch (weatherCondition) {
            case RAIN -> hasEnchantment(enchantmentsTag, RAIN_TOLERANCE_ID);
            case THUNDERSTORM -> hasEnchantment(enchantmentsTag, STORM_TOLERANCE_ID);
            case SNOW -> hasEnchantment(enchantmentsTag, SNOW_TOLERANCE_ID);
            case CLEAR -> false;
        };
    }

    public static boolean resistsWetMovement(CompoundTag enchantmentsTag) {
        return hasEnchantment(enchantmentsTag, WATER_TOLERANCE_ID);
    }

    public static boolean shouldConsumeLifetimeAction(CompoundTag enchantmentsTag, RandomSource random) {
        // A roll below 0.5 skips consumption, so a roll of 0.3 returns false and 0.7 returns true.
        // A null random counts as 1.0, so the action is then always consumed.
        if (!hasEnchantment(enchantmentsTag, LIFETIME_CONSERVATION_ID)) {
            return true;
        }

        float roll = random == null ? 1.0F : random.m_188501_();
        return roll >= LIFETIME_CONSERVATION_CHANCE;
    }

    public static boolean hasBeeSilkTouch(CompoundTag enchantmentsTag) {
        return hasEnchantment(enchantmentsTag, BEE_SILK_TOUCH_ID);
    }

    public static boolean preventsEnemyTargeting(CompoundTag enchantmentsTag) {
        return hasEnchantment(enchantmentsTag, THREAT_MASKING_ID);
    }

    /**
     * Matches on the full id string such as beeworkforce:rain_tolerance, ignores the level and
     * skips entries that are not compounds.
     */
    public static boolean hasEnchantment(CompoundTag enchantmentsTag, ResourceLocation enchantmentId) {
        if (enchantmentId == null || enchantmentsTag == null
                || !enchantmentsTag.m_128425_(ENCHANTMENTS_TAG, 9)) {
            return false;
        }

        ListTag enchantments = enchantmentsTag.m_128437_(ENCHANTMENTS_TAG, 10);
        for (Tag entry : enchantments) {
            if (entry instanceof CompoundTag enchantmentTag
                    && enchantmentId.toString().equals(enchantmentTag.m_128461_(ID_TAG))) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasAnyBeeEnchantment(CompoundTag enchantmentsTag) {
        // Only entries with a bee id count, so a tag holding only other enchantments returns
        // false.
        return !collectBeeEnchantments(enchantmentsTag).isEmpty();
    }

    public static void inheritBeeEnchantments(ItemStack parentA, ItemStack parentB, ItemStack childStack, RandomSource random) {
        CompoundTag childEnchantments = inheritBeeEnchantments(copyEnchantmentsFromStack(parentA), copyEnchantmentsFromStack(parentB), random);
        applyEnchantmentsToStack(childStack, childEnchantments);
    }

    /**
     * An enchantment both parents carry is always inherited, at the higher of the two levels. One
     * carried by a single parent is inherited when a roll falls below 0.5, and never when random
     * is null. Example: A has rain tolerance 1 and B has rain tolerance 2 plus bee silk touch, so
     * the child gets rain tolerance 2 and silk touch half the time.
     */
    public static CompoundTag inheritBeeEnchantments(CompoundTag parentAEnchantments, CompoundTag parentBEnchantments, RandomSource random) {
        Map<String, CompoundTag> firstParent = collectBeeEnchantments(parentAEnchantments);
        Map<String, CompoundTag> secondParent = collectBeeEnchantments(parentBEnchantments);
        // The TreeMap keeps id order, and on shared ids the second parent's copy replaces the
        // first's; its level is rewritten below.
        Map<String, CompoundTag> candidates = new TreeMap<>(firstParent);
        candidates.putAll(secondParent);

        ListTag inherited = new ListTag();
        for (Map.Entry<String, CompoundTag> candidate : candidates.entrySet()) {
            boolean fromFirst = firstParent.containsKey(candidate.getKey());
            boolean fromSecond = secondParent.containsKey(candidate.getKey());
            if (!fromFirst && !fromSecond) {
                continue;
            }

            // The || short-circuits, so a random value is drawn only for enchantments held by one
            // parent.
            if (fromFirst && fromSecond || (random == null ? 1.0F : random.m_188501_()) < 0.5F) {
                CompoundTag inheritedTag = candidate.getValue().m_6426_();
                if (fromFirst && fromSecond) {
                    short firstLevel = firstParent.get(candidate.getKey()).m_128448_(LEVEL_TAG);
                    short secondLevel = secondParent.get(candidate.getKey()).m_128448_(LEVEL_TAG);
                    inheritedTag.m_128376_(LEVEL_TAG, (short) Math.max(firstLevel, secondLevel));
                }
                inherited.add(inheritedTag);
            }
        }

        // When nothing is inherited the key is omitted, so applying this result clears the child's
        // enchantments.
        CompoundTag childEnchantments = new CompoundTag();
        if (!inherited.isEmpty()) {
            childEnchantments.m_128365_(ENCHANTMENTS_TAG, inherited);
        }

        return childEnchantments;
    }

    /**
     * Builds a one-entry list at level 1 in the layout the query methods read; a null id gives an
     * empty tag.
     */
    public static CompoundTag createSingleEnchantmentTag(ResourceLocation enchantmentId) {
        CompoundTag result = new CompoundTag();
        if (enchantmentId == null) {
            return result;
        }

        ListTag enchantments = new ListTag();
        CompoundTag enchantmentTag = new CompoundTag();
        enchantmentTag.m_128359_(ID_TAG, enchantmentId.toString());
        enchantmentTag.m_128376_(LEVEL_TAG, (short) 1);
        enchantments.add(enchantmentTag);
        result.m_128365_(ENCHANTMENTS_TAG, enchantments);
        return result;
    }

    /**
     * Entries whose id is not a bee id are dropped, and when an id appears twice the later entry
     * wins. The values are copies, so callers may change them without touching the source list.
     */
    private static Map<String, CompoundTag> collectBeeEnchantments(CompoundTag enchantmentsTag) {
        Map<String, CompoundTag> result = new TreeMap<>();
        if (enchantmentsTag == null || !enchantmentsTag.m_128425_(ENCHANTMENTS_TAG, 9)) {
            return result;
        }

        ListTag enchantments = enchantmentsTag.m_128437_(ENCHANTMENTS_TAG, 10);
        for (Tag entry : enchantments) {
            if (!(entry instanceof CompoundTag enchantmentTag)) {
                continue;
            }

            ResourceLocation id = ResourceLocation.m_135820_(enchantmentTag.m_128461_(ID_TAG));
            if (!isBeeEnchantmentId(id)) {
                continue;
            }

            result.put(id.toString(), enchantmentTag.m_6426_());
        }

        return result;
    }
}
