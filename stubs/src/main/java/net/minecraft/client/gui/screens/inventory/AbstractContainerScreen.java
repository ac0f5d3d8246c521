// Stand-in for Minecraft 1.20.1's AbstractContainerScreen: a screen over a menu, drawing its panel, widgets, slots and labels.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.Level;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    private static final int LABEL_COLOR = 0x404040;
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int titleLabelX = 8;
    protected int f_97729_ = 6;
    protected int inventoryLabelX = 8;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Component playerInventoryTitle;
    protected int f_97735_;
    protected int f_97736_;
    @Nullable
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.playerInventoryTitle = Component.m_237115_("container.inventory");
        this.f_97731_ = this.f_97727_ - 94;
    }

    /** The panel is centred on the screen. */
    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    /** Panel background, widgets, then (relative to the panel) each slot's item and the labels. */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().m_85836_();
        guiGraphics.pose().m_252880_(this.f_97735_, this.f_97736_, 0.0F);
        this.hoveredSlot = null;
        // Every slot is drawn and can count as hovered, whereas the game skips slots that are not
        // active. Unlike the game, no highlight is drawn over the hovered slot, and the carried
        // stack is not drawn at the cursor.
        for (Slot slot : this.f_97732_.f_38839_) {
            guiGraphics.m_280480_(slot.m_7993_(), slot.x, slot.y);
            if (this.isHovering(slot, mouseX, mouseY)) {
                this.hoveredSlot = slot;
            }
        }
        this.renderLabels(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().m_85849_();
    }

    protected abstract void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, this.titleLabelX, this.f_97729_, LABEL_COLOR, false);
        guiGraphics.m_280614_(this.f_96547_, this.playerInventoryTitle, this.inventoryLabelX, this.f_97731_, LABEL_COLOR, false);
    }

    /** The hovered slot's item tooltip, while nothing is carried. */
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.hoveredSlot != null && this.hoveredSlot.m_6657_() && this.f_97732_.getCarried().m_41619_()) {
            Level level = this.f_96541_ == null || this.f_96541_.f_91074_ == null ? null : this.f_96541_.f_91074_.m_9236_();
            guiGraphics.renderTooltip(this.f_96547_, this.hoveredSlot.m_7993_().getTooltipLines(level), mouseX, mouseY);
        }
    }

    private boolean isHovering(Slot slot, int mouseX, int mouseY) {
        int x = mouseX - this.f_97735_;
        int y = mouseY - this.f_97736_;
        return x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** The player closes the menu (telling the server), which also closes this screen. */
    @Override
    public void m_7379_() {
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.closeContainer();
        }
        super.m_7379_();
    }

    /** The client's copy of the menu is closed with the screen. */
    @Override
    public void removed() {
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_97732_.m_6877_(this.f_96541_.f_91074_);
        }
    }
}
