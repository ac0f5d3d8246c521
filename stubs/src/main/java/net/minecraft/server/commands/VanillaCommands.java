// Stand-in for Minecraft 1.20.1's vanilla commands that the console offers: setblock, fill, give, summon, kill, tp, experience, gamemode,
// time, weather, fillbiome, reload, test, and tick (which steps the world: the console's world only moves when asked).
package net.minecraft.server.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers the operator commands on a Brigadier dispatcher, each guarded through operator by a
 * permission level 2 check, and runs each one against the source's level, server and players. Most
 * arguments are single words without spaces, read by IdArgument. It passes the word to a parser (a
 * registry lookup, a block state parse, a biome lookup or Selector) and puts the cursor back when
 * parsing fails. Selector then gathers entities from every level and narrows them to the targets.
 * Each handler reports through the source's success message and returns a count.
 */
public final class VanillaCommands {
    private static final int MAX_FILL = 32768;
    private static final DynamicCommandExceptionType UNKNOWN_ID = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown id '" + id + "'"));
    private static final DynamicCommandExceptionType BAD_PROPERTY = new DynamicCommandExceptionType(text -> new LiteralMessage("Invalid block property '" + text + "'"));
    private static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType FILL_FAILED = new SimpleCommandExceptionType(new LiteralMessage("No blocks were filled"));
    private static final DynamicCommandExceptionType FILL_TOO_LARGE =
            new DynamicCommandExceptionType(count -> new LiteralMessage("Too many blocks in the specified area (maximum " + MAX_FILL + ", specified " + count + ")"));

    private VanillaCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(operator("setblock").then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                .then(Commands.m_82129_("block", new IdArgument<>(VanillaCommands::blockState))
                        .executes(context -> setBlock(context)))));
        dispatcher.register(operator("fill").then(Commands.m_82129_("from", BlockPosArgument.m_118239_())
                .then(Commands.m_82129_("to", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("block", new IdArgument<>(VanillaCommands::blockState)).executes(VanillaCommands::fill)))));
        // There is no upper limit on count, unlike Minecraft, which refuses a give of more than
        // 100 full stacks.
        dispatcher.register(operator("give").then(Commands.m_82129_("targets", new IdArgument<>(Selector::new))
                .then(Commands.m_82129_("item", new IdArgument<>(id -> registered(ForgeRegistries.ITEMS, id)))
                        .executes(context -> give(context, 1))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
        // There is no NBT argument, unlike Minecraft's summon, which takes optional entity data
        // after the position.
        dispatcher.register(operator("summon").then(Commands.m_82129_("entity", new IdArgument<>(id -> registered(ForgeRegistries.ENTITY_TYPES, id)))
                .executes(context -> summon(context, context.getSource().getPosition()))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .executes(context -> summon(context, Vec3.m_82512_(BlockPosArgument.m_118242_(context, "pos")).m_82520_(0.0D, -0.5D, 0.0D))))));
        // targets is required here, unlike Minecraft, where kill with no argument kills the
        // command's source.
        dispatcher.register(operator("kill").then(Commands.m_82129_("targets", new IdArgument<>(Selector::new)).executes(VanillaCommands::kill)));
        dispatcher.register(operator("tp").then(Commands.m_82129_("targets", new IdArgument<>(Selector::new))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_()).executes(VanillaCommands::teleport))));
        // Only the levels form of experience add exists here; Minecraft also has points (the
        // default unit), query and set.
        dispatcher.register(operator("experience").then(Commands.m_82127_("add").then(Commands.m_82129_("targets", new IdArgument<>(Selector::new))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer()).then(Commands.m_82127_("levels").executes(VanillaCommands::addLevels))))));
        // Only creative and survival are offered, unlike Minecraft, which also has adventure and
        // spectator.
        dispatcher.register(operator("gamemode").then(gameMode("creative", true)).then(gameMode("survival", false)));
        LiteralArgumentBuilder<CommandSourceStack> timeSet = Commands.m_82127_("set");
        for (String name : new String[] {"day", "noon", "night", "midnight"}) {
            timeSet.then(Commands.m_82127_(name).executes(context -> setTime(context, timeOf(name))));
        }
        timeSet.then(Commands.m_82129_("time", IntegerArgumentType.integer(0)).executes(context -> setTime(context, IntegerArgumentType.getInteger(context, "time"))));
        dispatcher.register(operator("time").then(timeSet));
        // None of these take a duration, unlike Minecraft's weather, which accepts an optional
        // one.
        dispatcher.register(operator("weather")
                .then(Commands.m_82127_("clear").executes(context -> setWeather(context, false, false, "clear")))
                .then(Commands.m_82127_("rain").executes(context -> setWeather(context, true, false, "rain")))
                .then(Commands.m_82127_("thunder").executes(context -> setWeather(context, true, true, "rain & thunder"))));
        dispatcher.register(operator("fillbiome").then(Commands.m_82129_("from", BlockPosArgument.m_118239_())
                .then(Commands.m_82129_("to", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("biome", new IdArgument<>(VanillaCommands::biome)).executes(VanillaCommands::fillBiome)))));
        dispatcher.register(operator("reload").executes(VanillaCommands::reload));
        dispatcher.register(operator("tick").then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 100_000)).executes(VanillaCommands::tick)));
        dispatcher.register(operator("test").then(Commands.m_82127_("runall").executes(VanillaCommands::runAllTests)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> operator(String name) {
        return Commands.m_82127_(name).requires(source -> source.m_6761_(2));
    }

    // setblock and fill.

    private static int setBlock(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.m_118242_(context, "pos");
        BlockState state = context.getArgument("block", BlockState.class);
        if (!context.getSource().m_81372_().m_7731_(pos, state, 3)) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Could not set the block")).create();
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
        return 1;
    }

    private static int fill(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos from = BlockPosArgument.m_118242_(context, "from");
        BlockPos to = BlockPosArgument.m_118242_(context, "to");
        long volume = (Math.abs((long) from.m_123341_() - to.m_123341_()) + 1) * (Math.abs((long) from.m_123342_() - to.m_123342_()) + 1)
                * (Math.abs((long) from.m_123343_() - to.m_123343_()) + 1);
        if (volume > MAX_FILL) {
            throw FILL_TOO_LARGE.create(volume);
        }
        BlockState state = context.getArgument("block", BlockState.class);
        int changed = 0;
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            if (context.getSource().m_81372_().m_7731_(pos, state, 2)) {
                changed++;
            }
        }
        if (changed == 0) {
            throw FILL_FAILED.create();
        }
        int count = changed;
        context.getSource().m_288197_(() -> Component.m_237113_("Successfully filled " + count + " block(s)"), true);
        return changed;
    }

    /** An id with optional [name=value,...] properties. */
    private static BlockState blockState(String text) throws CommandSyntaxException {
        // Only an id and [name=value] properties are read; the {nbt} block entity data that
        // Minecraft's block argument accepts is not supported.
        int bracket = text.indexOf('[');
        Block block = registered(ForgeRegistries.BLOCKS, bracket < 0 ? text : text.substring(0, bracket));
        BlockState state = block.m_49966_();
        if (bracket >= 0) {
            if (!text.endsWith("]")) {
                throw BAD_PROPERTY.create(text.substring(bracket));
            }
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=", 2);
                Property<?> property = parts.length == 2 ? block.m_49965_().m_61081_(parts[0].trim()) : null;
                if (property == null) {
                    throw BAD_PROPERTY.create(pair);
                }
                state = withValue(state, property, parts[1].trim(), pair);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value, String pair) throws CommandSyntaxException {
        T parsed = property.m_6215_(value).orElse(null);
        if (parsed == null) {
            throw BAD_PROPERTY.create(pair);
        }
        return state.m_61124_(property, parsed);
    }

    // give, summon, kill and tp.

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        Item item = context.getArgument("item", Item.class);
        List<ServerPlayer> players = context.getArgument("targets", Selector.class).players(context.getSource());
        for (ServerPlayer player : players) {
            int left = count;
            while (left > 0) {
                ItemStack stack = new ItemStack(item, Math.min(left, item.getMaxStackSize()));
                left -= stack.m_41613_();
                if (!player.m_36356_(stack) || !stack.m_41619_()) {
                    player.m_36176_(stack, false);
                }
            }
        }
        Component name = new ItemStack(item).m_41786_();
        context.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + name.getString() + "] to "
                + (players.size() == 1 ? players.get(0).m_7755_().getString() : players.size() + " players")), true);
        return players.size();
    }

    private static int summon(CommandContext<CommandSourceStack> context, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = context.getArgument("entity", EntityType.class);
        Entity entity = type.m_20615_(context.getSource().m_81372_());
        if (entity == null || !context.getSource().m_81372_().isInWorldBounds(BlockPos.m_274446_(pos))) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity")).create();
        }
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
        if (!context.getSource().m_81372_().m_7967_(entity)) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity due to duplicate UUIDs")).create();
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Summoned new ").m_7220_(entity.m_7755_()), true);
        return 1;
    }

    private static int kill(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        List<Entity> targets = context.getArgument("targets", Selector.class).entities(context.getSource());
        targets.forEach(Entity::m_6074_);
        context.getSource().m_288197_(() -> targets.size() == 1
                ? Component.m_237113_("Killed ").m_7220_(targets.get(0).m_7755_())
                : Component.m_237113_("Killed " + targets.size() + " entities"), true);
        return targets.size();
    }

    private static int teleport(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.m_118242_(context, "pos");
        List<Entity> targets = context.getArgument("targets", Selector.class).entities(context.getSource());
        for (Entity entity : targets) {
            entity.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Teleported " + (targets.size() == 1 ? targets.get(0).m_7755_().getString()
                : targets.size() + " entities") + " to " + pos.m_123341_() + ".5, " + pos.m_123342_() + ", " + pos.m_123343_() + ".5"), true);
        return targets.size();
    }

    /** experience add <targets> <amount> levels: a negative amount takes levels (never below 0). */
    private static int addLevels(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        int amount = IntegerArgumentType.getInteger(context, "amount");
        List<ServerPlayer> players = context.getArgument("targets", Selector.class).players(context.getSource());
        players.forEach(player -> player.m_6749_(amount));
        context.getSource().m_288197_(() -> Component.m_237113_("Gave " + amount + " experience levels to "
                + (players.size() == 1 ? players.get(0).m_7755_().getString() : players.size() + " players")), true);
        return players.size();
    }

    // gamemode <creative|survival> [targets]: the game mode sets the player's abilities; creative building is the one the mod reads.

    private static LiteralArgumentBuilder<CommandSourceStack> gameMode(String name, boolean creative) {
        return Commands.m_82127_(name)
                .executes(context -> setGameMode(context, List.of(context.getSource().m_81375_()), name, creative))
                .then(Commands.m_82129_("targets", new IdArgument<>(Selector::new))
                        .executes(context -> setGameMode(context, context.getArgument("targets", Selector.class).players(context.getSource()), name, creative)));
    }

    private static int setGameMode(CommandContext<CommandSourceStack> context, List<ServerPlayer> players, String name, boolean creative) {
        String mode = Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Mode";
        for (ServerPlayer player : players) {
            // Only this one ability flag is written; Minecraft's gamemode changes the player's
            // game type, which updates all of its abilities and tells the client.
            player.m_150110_().f_35937_ = creative;
            context.getSource().m_288197_(() -> Component.m_237113_(player == context.getSource().getEntity()
                    ? "Set own game mode to " + mode : "Set " + player.m_7755_().getString() + "'s game mode to " + mode), true);
        }
        return players.size();
    }

    // time, weather, fillbiome, reload, tick, test.

    private static int timeOf(String name) {
        return switch (name) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            default -> 18000;
        };
    }

    private static int setTime(CommandContext<CommandSourceStack> context, int time) {
        for (ServerLevel level : context.getSource().m_81377_().m_129785_()) {
            level.getWorldState().setDayTime(time);
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Set the time to " + time), true);
        return time;
    }

    private static int setWeather(CommandContext<CommandSourceStack> context, boolean rain, boolean thunder, String name) {
        context.getSource().m_81372_().getWorldState().setWeather(rain, thunder);
        context.getSource().m_288197_(() -> Component.m_237113_("Set the weather to " + name), true);
        return 1;
    }

    private static int fillBiome(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos from = BlockPosArgument.m_118242_(context, "from");
        BlockPos to = BlockPosArgument.m_118242_(context, "to");
        @SuppressWarnings("unchecked")
        ResourceKey<Biome> biome = context.getArgument("biome", ResourceKey.class);
        int columns = 0;
        // The y range is ignored and one entry is set per x,z column, unlike Minecraft, which
        // fills biome cells in all three dimensions.
        for (int x = Math.min(from.m_123341_(), to.m_123341_()); x <= Math.max(from.m_123341_(), to.m_123341_()); x++) {
            for (int z = Math.min(from.m_123343_(), to.m_123343_()); z <= Math.max(from.m_123343_(), to.m_123343_()); z++) {
                context.getSource().m_81372_().getWorldState().setBiome(x, z, biome);
                columns++;
            }
        }
        int count = columns;
        context.getSource().m_288197_(() -> Component.m_237113_(count + " biome entries set between " + from.m_123341_() + ", " + from.m_123342_()
                + ", " + from.m_123343_() + " and " + to.m_123341_() + ", " + to.m_123342_() + ", " + to.m_123343_()), true);
        return count;
    }

    private static ResourceKey<Biome> biome(String text) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null || !Biomes.holders().containsKey(id)) {
            throw UNKNOWN_ID.create(text);
        }
        return Biomes.holders().get(id).key();
    }

    /** Reads the data packs again (loot tables, biome tags), then runs the listeners the mods add for this reload. */
    private static int reload(CommandContext<CommandSourceStack> context) {
        context.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
        ReloadableServerResources.load(context.getSource().m_81377_());
        return 0;
    }

    private static int tick(CommandContext<CommandSourceStack> context) {
        int count = IntegerArgumentType.getInteger(context, "count");
        for (int tick = 0; tick < count; tick++) {
            for (ServerLevel level : context.getSource().m_81377_().m_129785_()) {
                level.tick();
            }
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Ticked the world " + count + " time(s); game time is now "
                + context.getSource().m_81372_().m_46467_()), false);
        return count;
    }

    private static int runAllTests(CommandContext<CommandSourceStack> context) {
        List<GameTestRunner.Result> results = GameTestRunner.runAll(context.getSource().m_81372_(), ModList.get().findAnnotatedClasses(GameTestHolder.class));
        int failed = 0;
        for (GameTestRunner.Result result : results) {
            failed += result.passed() ? 0 : 1;
            context.getSource().m_288197_(() -> Component.m_237113_((result.passed() ? "passed: " : "failed: ") + result.testName()
                    + " (" + result.template() + ")" + (result.passed() ? "" : ": " + result.message())), false);
        }
        int failures = failed;
        context.getSource().m_288197_(() -> Component.m_237113_(failures == 0
                ? "All " + results.size() + " required tests passed :)" : failures + " required tests failed :("), false);
        return results.size() - failed;
    }

    // Arguments.

    private static <T> T registered(net.minecraftforge.registries.ForgeRegistry<T> registry, String text) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null || !registry.containsKey(id) || registry.getValue(id) == Items.f_41852_) {
            throw UNKNOWN_ID.create(text);
        }
        return registry.getValue(id);
    }

    @FunctionalInterface
    private interface Parser<T> {
        T parse(String text) throws CommandSyntaxException;
    }

    /** One word (up to the next space) read as an id, block state or selector. */
    private record IdArgument<T>(Parser<T> parser) implements ArgumentType<T> {
        @Override
        public T parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            try {
                return this.parser.parse(reader.getString().substring(start, reader.getCursor()));
            } catch (CommandSyntaxException exception) {
                reader.setCursor(start);
                throw exception;
            }
        }
    }

    /** The targets: @s, @p, @a, @e (optionally [type=<id>]), a player's name, or an entity's number. */
    private record Selector(String text) {
        List<Entity> entities(CommandSourceStack source) throws CommandSyntaxException {
            List<Entity> all = new ArrayList<>();
            for (ServerLevel level : source.m_81377_().m_129785_()) {
                all.addAll(level.m_6443_(Entity.class, new AABB(-3.0E7D, -2048D, -3.0E7D, 3.0E7D, 2048D, 3.0E7D), entity -> true));
            }
            List<Entity> found = switch (this.text) {
                case "@s" -> source.getEntity() == null ? List.of() : List.of(source.getEntity());
                // @p yields every player, just like @a, unlike Minecraft, where @p picks the
                // single nearest player.
                case "@p", "@a" -> all.stream().filter(Player.class::isInstance).toList();
                case "@e" -> all;
                default -> this.matching(all);
            };
            if (found.isEmpty()) {
                throw NO_ENTITIES.create();
            }
            return found;
        }

        private List<Entity> matching(Collection<Entity> all) {
            // type is the only selector option read, and only when it fills the whole bracket;
            // Minecraft also supports options such as distance, limit, sort and name.
            if (this.text.startsWith("@e[type=") && this.text.endsWith("]")) {
                ResourceLocation type = ResourceLocation.m_135820_(this.text.substring("@e[type=".length(), this.text.length() - 1));
                return all.stream().filter(entity -> ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).equals(type)).toList();
            }
            // A plain number matches the value of m_19879_; Minecraft's entity arguments take a
            // UUID in this place, not a number.
            Function<Entity, String> number = entity -> Integer.toString(entity.m_19879_());
            return all.stream().filter(entity -> number.apply(entity).equals(this.text)
                    || entity instanceof Player && entity.m_7755_().getString().toLowerCase(Locale.ROOT).equals(this.text.toLowerCase(Locale.ROOT))).toList();
        }

        List<ServerPlayer> players(CommandSourceStack source) throws CommandSyntaxException {
            List<ServerPlayer> players = this.entities(source).stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
            if (players.isEmpty()) {
                throw new SimpleCommandExceptionType(new LiteralMessage("No player was found")).create();
            }
            return players;
        }
    }
}
