// Stand-in's console: one line a turn, the user acting as the player; each line prints what the game would show.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import mezz.jei.runtime.JeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class Console implements ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final LevelRenderer levelRenderer;
    private final JeiRuntime jei;
    private final PrintStream out;
    private final Minecraft minecraft = Minecraft.m_91087_();

    public Console(MinecraftServer server, ServerPlayer player, LevelRenderer levelRenderer, JeiRuntime jei, PrintStream out) {
        this.server = server;
        this.player = player;
        this.levelRenderer = levelRenderer;
        this.jei = jei;
        this.out = out;
    }

    /** Reads lines until "stop" or the end of input, then saves the level's data. */
    public void run(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().equals("stop")) {
                break;
            }
            this.execute(line);
        }
        this.stop();
    }

    public void stop() {
        this.out.println("Stopping the server: saving the world's data");
        for (ServerLevel level : this.server.m_129785_()) {
            level.save();
        }
    }

    /** Runs one line: a player action, a screen action or a look-up; anything else is a command. */
    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        this.out.println("> " + line.trim());
        try {
            switch (words[0]) {
                case "select" -> this.player.getInventory().selected = Math.floorMod(Integer.parseInt(words[1]), 9);
                case "use" -> this.use(pos(words, 1), words.length > 4 ? face(words[4]) : Direction.UP, false);
                case "place" -> this.use(pos(words, 1), Direction.UP, true);
                case "useitem" -> this.useItem();
                case "interact" -> this.out.println("interaction: " + this.player.interactOn(this.entity(words[1]), InteractionHand.MAIN_HAND));
                case "attack" -> this.player.attack(this.entity(words[1]));
                case "break" -> this.breakBlock(pos(words, 1));
                case "drop" -> this.player.m_36176_(this.player.getInventory().m_7407_(this.player.getInventory().selected, 1), true);
                case "sneak" -> this.player.setShiftKeyDown("on".equals(words[1]));
                case "look" -> this.player.setYRot(face(words[1]).toYRot());
                case "screen" -> this.printScreen();
                case "press" -> this.press(words[1]);
                case "slot", "quick" -> this.click(Integer.parseInt(words[1]), "quick".equals(words[0]));
                case "close" -> this.close();
                case "block" -> this.printBlock(pos(words, 1));
                case "blockdata" -> this.printBlockData(pos(words, 1));
                case "inventory" -> this.printInventory();
                case "creative" -> this.printCreativeTabs();
                case "entities" -> this.printEntities();
                case "render" -> this.render();
                case "jei" -> this.jei.printReport(this.out);
                default -> this.server.getCommands().performPrefixedCommand(CommandSourceStack.forPlayer(this.player), line.trim());
            }
        } catch (ConsoleError | NumberFormatException | ArrayIndexOutOfBoundsException exception) {
            this.out.println("error: " + (exception instanceof ConsoleError ? exception.getMessage() : "bad arguments for " + words[0]));
        }
        if (this.minecraft.f_91074_ != null) {
            this.minecraft.f_91074_.syncFromServer();
        }
    }

    // The player's hands: each action runs on the client side first, then on the server side.

    private void use(BlockPos pos, Direction face, boolean placeOnly) {
        // The hit point is the block's centre, not a point on the clicked face as in the game, so
        // placement that depends on where the face was hit, such as a slab's upper or lower half,
        // can come out differently.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        this.useItemOn(this.minecraft.f_91074_, hit, placeOnly);
        this.out.println("use: " + this.useItemOn(this.player, hit, placeOnly));
    }

    /** The block answers first unless the player sneaks holding something; then the held item is used on it. */
    private InteractionResult useItemOn(Player player, BlockHitResult hit, boolean placeOnly) {
        Level level = player.m_9236_();
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        // Only the main hand is looked at: in the game, sneaking skips the block's use when either
        // hand holds something, and the off hand is tried after a main hand that passes.
        if (!placeOnly && !(player.m_6144_() && !stack.m_41619_())) {
            BlockState state = level.m_8055_(hit.getBlockPos());
            InteractionResult result = state.m_60734_().m_6227_(state, level, hit.getBlockPos(), player, InteractionHand.MAIN_HAND, hit);
            if (result.consumesAction()) {
                return result;
            }
        }
        if (stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        return stack.m_41720_().m_6225_(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit));
    }

    private void useItem() {
        LocalPlayer local = this.minecraft.f_91074_;
        local.m_21120_(InteractionHand.MAIN_HAND).m_41720_().m_7203_(local.m_9236_(), local, InteractionHand.MAIN_HAND);
        ItemStack stack = this.player.m_21120_(InteractionHand.MAIN_HAND);
        // Items on cooldown are still used here and in useItemOn, while the game passes over an
        // item that is on cooldown.
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(this.player.m_9236_(), this.player, InteractionHand.MAIN_HAND);
        if (result.object() != stack) {
            this.player.getInventory().m_6836_(this.player.getInventory().selected, result.object());
        }
        this.out.println("use item: " + result.result());
    }

    /** Forge's break event first; unless it is canceled the block goes, dropping what it gives (none in creative). */
    private void breakBlock(BlockPos pos) {
        // Neither breaking nor use checks the player's distance to the block, which the game's
        // server checks before it acts on either.
        ServerLevel level = this.player.serverLevel();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            throw new ConsoleError("there is no block at " + pos);
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, this.player))) {
            this.out.println("break: canceled");
            return;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (!this.player.m_150110_().f_35937_) {
            // Drops are worked out without the held tool, so enchantments such as Silk Touch or
            // Fortune don't change them; the tool also takes no damage and no experience drops,
            // unlike breaking in the game.
            for (ItemStack drop : Block.m_49869_(state, level, pos, blockEntity)) {
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), drop);
            }
        }
        this.out.println("broke " + describe(state));
    }

    private Entity entity(String id) {
        return this.player.serverLevel().getWorldState().entities().stream()
                .filter(entity -> Integer.toString(entity.m_19879_()).equals(id) && !entity.m_213877_())
                .findFirst().orElseThrow(() -> new ConsoleError("no entity " + id));
    }

    // The open screen.

    private Screen screen() {
        if (this.minecraft.screen == null) {
            throw new ConsoleError("no screen is open");
        }
        return this.minecraft.screen;
    }

    private void printScreen() {
        Screen screen = this.screen();
        this.out.println("screen: " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, -1, -1, 0.0F);
        for (GuiGraphics.Drawn drawn : graphics.visible()) {
            if (!(drawn instanceof GuiGraphics.Fill)) {
                this.out.println("  " + drawn.describe());
            }
        }
        List<AbstractWidget> buttons = this.buttons(screen);
        for (int index = 0; index < buttons.size(); index++) {
            AbstractWidget button = buttons.get(index);
            this.out.println("  button " + index + ": [" + button.getMessage().getString() + "]"
                    + (button.isActive() ? "" : " (inactive)"));
        }
        AbstractContainerMenu menu = this.player.containerMenu;
        if (menu != null) {
            for (Slot slot : menu.f_38839_) {
                if (slot.m_6657_()) {
                    this.out.println("  slot " + slot.index + ": " + describe(slot.m_7993_()));
                }
            }
            if (!menu.getCarried().m_41619_()) {
                this.out.println("  carried: " + describe(menu.getCarried()));
            }
        }
    }

    private List<AbstractWidget> buttons(Screen screen) {
        return screen.children().stream().filter(widget -> widget instanceof Button && widget.f_93624_).toList();
    }

    private void press(String which) {
        Screen screen = this.screen();
        // Screens set their buttons' labels and states while drawing, which the game does every frame.
        screen.m_88315_(new GuiGraphics(), -1, -1, 0.0F);
        this.checkMenuInReach();
        List<AbstractWidget> buttons = this.buttons(screen);
        AbstractWidget button = buttons.stream()
                .filter(widget -> which.equals(Integer.toString(buttons.indexOf(widget))) || widget.getMessage().getString().equalsIgnoreCase(which))
                .findFirst().orElseThrow(() -> new ConsoleError("no button " + which));
        if (!button.isActive()) {
            throw new ConsoleError("button " + which + " is not active");
        }
        String label = button.getMessage().getString();
        ((Button) button).onPress();
        this.out.println("pressed [" + label + "]");
    }

    /** Clicks reach the server's menu, as the game sends them there; the client mirrors it. */
    private void click(int slotIndex, boolean quickMove) {
        AbstractContainerMenu menu = this.player.containerMenu;
        if (menu == null || slotIndex < 0 || slotIndex >= menu.f_38839_.size()) {
            throw new ConsoleError("no slot " + slotIndex);
        }
        this.checkMenuInReach();
        // Only a left click or a shift-click can be sent here; the game's menus also take right
        // clicks, drags, number keys, throws and other click types.
        menu.clicked(slotIndex, quickMove, this.player);
        Slot slot = menu.f_38839_.get(slotIndex);
        this.out.println("slot " + slotIndex + ": " + describe(slot.m_7993_()) + "; carried: " + describe(menu.getCarried()));
    }

    /** The server ignores a menu action that the menu no longer accepts from the player, as from too far away. */
    private void checkMenuInReach() {
        AbstractContainerMenu menu = this.player.containerMenu;
        // Where the game's server silently ignores such an action, the console reports an error
        // and the action is not run.
        if (menu != null && !menu.m_6875_(this.player)) {
            throw new ConsoleError("the open menu can't be used from here");
        }
    }

    private void close() {
        this.screen().m_7379_();
        this.out.println("screen closed");
    }

    // Look-ups.

    private void printBlock(BlockPos pos) {
        this.out.println(pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": " + describe(this.player.m_9236_().m_8055_(pos)));
    }

    private void printBlockData(BlockPos pos) {
        Level level = this.player.m_9236_();
        this.printBlock(pos);
        this.out.println("  biome: " + level.m_204166_(pos).m_203543_().map(key -> key.m_135782_().toString()).orElse("?"));
        Integer progress = level.getWorldState().breakProgress().get(pos);
        if (progress != null) {
            this.out.println("  breaking: " + progress + "/9");
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) {
            this.out.println("  block entity " + ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(blockEntity.getType()) + ": " + blockEntity.saveWithoutMetadata());
        }
    }

    private void printInventory() {
        Inventory inventory = this.player.getInventory();
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_() || slot == inventory.selected) {
                this.printStack((slot == inventory.selected ? "* " : "  ") + "slot " + slot + ": ", stack);
            }
        }
        this.out.println("  experience level " + this.player.f_36078_ + (this.player.m_150110_().f_35937_ ? ", creative" : ""));
    }

    /** The stack with its tooltip lines below its name and its item model properties. */
    private void printStack(String head, ItemStack stack) {
        this.out.println(head + describe(stack));
        for (Component line : stack.getTooltipLines(this.player.m_9236_()).subList(1, stack.m_41619_() ? 1 : stack.getTooltipLines(this.player.m_9236_()).size())) {
            this.out.println("      | " + line.getString());
        }
        for (Map.Entry<ResourceLocation, ClampedItemPropertyFunction> property : ItemProperties.getProperties(stack.m_41720_()).entrySet()) {
            this.out.println("      model property " + property.getKey() + " = "
                    + property.getValue().call(stack, this.minecraft.level, this.minecraft.f_91074_, 0));
        }
    }

    /** Each registered creative tab, its title and icon, then the stacks it lists, as the creative inventory shows them. */
    private void printCreativeTabs() {
        for (CreativeModeTab tab : ForgeRegistries.CREATIVE_MODE_TABS) {
            this.out.println("tab " + ForgeRegistries.CREATIVE_MODE_TABS.getKey(tab) + ": " + tab.getDisplayName().getString() + ", icon " + describe(tab.getIconItem()));
            // The operator items tab option is off by default.
            for (ItemStack stack : tab.displayItems(new CreativeModeTab.ItemDisplayParameters(false))) {
                this.printStack("  ", stack);
            }
        }
    }

    private void printEntities() {
        for (Entity entity : this.player.serverLevel().getWorldState().entities()) {
            if (entity.m_213877_()) {
                continue;
            }
            StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "%d %s '%s' at %.1f %.1f %.1f", entity.m_19879_(),
                    ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()), entity.m_7755_().getString(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
            if (entity instanceof LivingEntity living) {
                line.append(String.format(Locale.ROOT, " health %.1f/%.1f", living.m_21223_(), living.m_21233_()));
            }
            if (entity instanceof Mob mob && mob.m_5448_() != null) {
                line.append(" target ").append(mob.m_5448_().m_19879_());
            }
            if (entity instanceof net.minecraft.world.entity.item.ItemEntity item) {
                line.append(" item ").append(describe(item.m_32055_()));
            }
            this.out.println(line);
        }
    }

    private void render() {
        MultiBufferSource buffers = new MultiBufferSource();
        this.levelRenderer.renderLevel(this.minecraft.level, this.minecraft.f_91074_, buffers);
        for (VertexConsumer.Drawn drawn : buffers.drawn()) {
            this.out.println("  " + drawn.describe());
        }
        this.out.println("rendered " + buffers.drawn().size() + " shape(s)");
    }

    // What the server sends to the client.

    @Override
    public void openScreen(AbstractContainerMenu serverMenu, Component title, FriendlyByteBuf extraData) {
        MenuScreens.create(serverMenu.getType(), this.minecraft, serverMenu.f_38840_, title, extraData);
        this.out.println("opened " + (this.minecraft.screen == null ? "menu (no screen)" : "screen") + ": " + title.getString());
    }

    @Override
    public void closeScreen() {
        if (this.minecraft.f_91074_ != null) {
            this.minecraft.f_91074_.clientSideCloseContainer();
        }
    }

    @Override
    public void message(Component message, boolean actionBar) {
        this.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    // Formatting.

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static Direction face(String name) {
        Direction direction = Direction.m_122402_(name.toLowerCase(Locale.ROOT));
        if (direction == null) {
            throw new ConsoleError("no direction " + name);
        }
        return direction;
    }

    public static String describe(ItemStack stack) {
        return stack.m_41619_() ? "empty" : stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " \"" + stack.m_41786_().getString() + "\"";
    }

    public static String describe(BlockState state) {
        String text = state.toString();
        return text.substring(text.indexOf('{') + 1).replace("}", "");
    }

    private static final class ConsoleError extends RuntimeException {
        ConsoleError(String message) {
            super(message);
        }
    }
}
