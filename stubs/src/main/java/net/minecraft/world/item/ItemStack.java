// Stand-in for Minecraft 1.20.1's ItemStack: only what Bee Workforce calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An item, a count and an optional tag, with saving, splitting, copying and custom names.
 */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** Reads {id, Count, tag}; an unknown id gives the empty stack. */
    public static ItemStack m_41712_(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128425_("tag", Tag.TAG_COMPOUND)) {
            stack.tag = saved.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    public CompoundTag m_41739_(CompoundTag target) {
        target.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(this.m_41720_())));
        target.m_128365_("Count", new ByteTag((byte) this.count));
        if (this.tag != null) {
            target.m_128365_("tag", this.tag.m_6426_());
        }
        return target;
    }

    public boolean m_41619_() {
        return this.item == null || this.item == Items.f_41852_ || this.count <= 0;
    }

    public Item m_41720_() {
        return this.m_41619_() ? Items.f_41852_ : this.item;
    }

    public boolean m_150930_(Item item) {
        return this.m_41720_() == item;
    }

    public int m_41613_() {
        return this.m_41619_() ? 0 : this.count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int amount) {
        this.count += amount;
    }

    public void m_41774_(int amount) {
        this.count -= amount;
    }

    public int m_41741_() {
        return this.m_41720_().getMaxStackSize();
    }

    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, this.m_41613_());
        ItemStack split = this.m_41777_();
        split.m_41764_(taken);
        this.m_41774_(taken);
        return split;
    }

    public ItemStack m_41777_() {
        if (this.m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(this.item, this.count);
        copy.tag = this.tag == null ? null : this.tag.m_6426_();
        return copy;
    }

    public boolean m_41782_() {
        return !this.m_41619_() && this.tag != null && !this.tag.m_128456_();
    }

    @Nullable
    public CompoundTag m_41783_() {
        return this.tag;
    }

    public CompoundTag m_41784_() {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        return this.tag;
    }

    public CompoundTag m_41698_(String key) {
        CompoundTag root = this.m_41784_();
        if (!root.m_128425_(key, Tag.TAG_COMPOUND)) {
            root.m_128365_(key, new CompoundTag());
        }
        return root.m_128469_(key);
    }

    public static boolean m_150942_(ItemStack first, ItemStack second) {
        // Two empty stacks with different tags count as different here, while the game treats any
        // two empty stacks as alike.
        return first.m_150930_(second.m_41720_()) && Objects.equals(first.tag, second.tag);
    }

    /** The name kept under display.Name as text JSON, the way the game stores it. */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) {
            this.m_41698_("display").m_128473_("Name");
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("text", name.getString());
            // Only the plain text is kept, so style and translation are lost; the game stores the
            // whole component as JSON.
            this.m_41698_("display").m_128359_("Name", json.toString());
        }
        return this;
    }

    public boolean m_41788_() {
        return this.tag != null && this.tag.m_128469_("display").m_128425_("Name", Tag.TAG_STRING);
    }

    public Component m_41786_() {
        if (this.m_41788_()) {
            String json = this.tag.m_128469_("display").m_128461_("Name");
            // Reads only the text field and lets bad JSON throw; the game parses any component and
            // drops a Name it cannot read.
            return Component.m_237113_(JsonParser.parseString(json).getAsJsonObject().get("text").getAsString());
        }
        return this.m_41720_().m_7626_(this);
    }

    /** The lines the game shows when hovering: name, the item's own tooltip lines, then its registered enchantments. */
    public List<Component> getTooltipLines(@Nullable Level level) {
        // Unlike the game, there are no hide flags, attributes, durability or advanced lines, and
        // the name is not styled.
        List<Component> lines = new ArrayList<>();
        lines.add(this.m_41786_());
        this.m_41720_().m_7373_(this, level, lines, TooltipFlag.NORMAL);
        if (this.tag != null) {
            for (Tag entry : this.tag.m_128437_("Enchantments", Tag.TAG_COMPOUND)) {
                CompoundTag enchantment = (CompoundTag) entry;
                ResourceLocation id = ResourceLocation.m_135820_(enchantment.m_128461_("id"));
                Enchantment registered = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
                int enchantmentLevel = enchantment.m_128448_("lvl");
                if (registered != null) {
                    MutableComponent name = Component.m_237115_(registered.getDescriptionId());
                    if (enchantmentLevel != 1 || registered.m_6586_() != 1) {
                        name.m_7220_(Component.m_237113_(" ")).m_7220_(Component.m_237115_("enchantment.level." + enchantmentLevel));
                    }
                    lines.add(name);
                }
            }
        }
        return lines;
    }

    @Override
    public String toString() {
        return this.m_41613_() + " " + this.m_41720_();
    }
}
