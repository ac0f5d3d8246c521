// Stand-in for the game's test runner: runs the @GameTest methods of @GameTestHolder classes on fresh areas of a level.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The game's runner places tests in batches and runs the tests of a batch side by side as the
 * server ticks. This stub runs one test at a time and ticks the level itself, so runAll returns
 * only after every test has passed, failed or timed out.
 */
public final class GameTestRunner {
    /** Test areas lie in a row along x, far from spawn, each past the last one placed in this process. */
    private static final int AREA_Y = 64;
    private static final int AREA_Z = 100_000;
    private static final int AREA_GAP = 4;
    private static int nextAreaX = 100_000;

    private GameTestRunner() {
    }

    public record Result(String testName, String template, boolean passed, String message) {
    }

    private record TestFunction(String name, String template, int timeoutTicks, Method method) {
    }

    /** Runs every test of the given classes that carry @GameTestHolder, in test-name order, one after another. */
    public static List<Result> runAll(ServerLevel level, Collection<Class<?>> classes) {
        List<TestFunction> tests = new ArrayList<>();
        for (Class<?> type : classes) {
            GameTestHolder holder = type.getAnnotation(GameTestHolder.class);
            if (holder == null) {
                continue;
            }
            for (Method method : type.getDeclaredMethods()) {
                GameTest meta = method.getAnnotation(GameTest.class);
                if (meta != null) {
                    tests.add(describe(holder, method, meta));
                }
            }
        }
        tests.sort(Comparator.comparing(TestFunction::name));
        List<Result> results = new ArrayList<>();
        for (TestFunction test : tests) {
            results.add(run(level, test));
        }
        return results;
    }

    /**
     * The name is <class>.<method>, lowercased. The template is <holder namespace>:<path>, where the path is the
     * annotation's template (the lowercased method name when empty), prefixed with "<class>." unless
     * @PrefixGameTestTemplate(false) is on the method or, failing that, the class.
     */
    private static TestFunction describe(GameTestHolder holder, Method method, GameTest meta) {
        String className = method.getDeclaringClass().getSimpleName().toLowerCase(Locale.ROOT);
        String methodName = method.getName().toLowerCase(Locale.ROOT);
        PrefixGameTestTemplate prefix = method.getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null) {
            prefix = method.getDeclaringClass().getAnnotation(PrefixGameTestTemplate.class);
        }
        String path = meta.m_177046_().isEmpty() ? methodName : meta.m_177046_();
        if (prefix == null || prefix.value()) {
            path = className + "." + path;
        }
        return new TestFunction(className + "." + methodName, holder.value() + ":" + path, meta.m_177042_(), method);
    }

    /** Places the template on a fresh area, runs the method, then ticks the level until it succeeds or times out. */
    private static Result run(ServerLevel level, TestFunction test) {
        if (!Modifier.isStatic(test.method().getModifiers()) || test.method().getParameterCount() != 1
                || test.method().getParameterTypes()[0] != GameTestHelper.class) {
            return fail(test, "A game test must be a static method taking one GameTestHelper");
        }
        CompoundTag structure;
        try {
            structure = readStructure(test.template(), test.method().getDeclaringClass().getClassLoader());
        } catch (IOException | RuntimeException exception) {
            return fail(test, exception.getMessage());
        }
        GameTestHelper helper = new GameTestHelper();
        try {
            placeStructure(level, structure);
            test.method().setAccessible(true);
            test.method().invoke(null, helper);
        } catch (InvocationTargetException exception) {
            return fail(test, String.valueOf(exception.getCause() instanceof GameTestAssertException ? exception.getCause().getMessage() : exception.getCause()));
        } catch (IllegalAccessException | RuntimeException exception) {
            return fail(test, String.valueOf(exception));
        }
        for (int tick = 0; !helper.hasSucceeded() && tick < test.timeoutTicks(); tick++) {
            level.tick();
        }
        return helper.hasSucceeded()
                ? new Result(test.name(), test.template(), true, "")
                : fail(test, "Did not succeed within " + test.timeoutTicks() + " ticks");
    }

    private static Result fail(TestFunction test, String message) {
        return new Result(test.name(), test.template(), false, message);
    }

    /** The template's gzip-compressed NBT at data/<namespace>/structures/<path>.nbt on the class path. */
    private static CompoundTag readStructure(String template, ClassLoader loader) throws IOException {
        ResourceLocation id = new ResourceLocation(template);
        String resource = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        InputStream stream = loader.getResourceAsStream(resource);
        if (stream == null) {
            throw new IOException("Missing test structure " + template + " (" + resource + ")");
        }
        return NbtIo.readCompressed(stream);
    }

    /** Clears a fresh box of the structure's size (blocks and non-player entities), then sets its palette blocks. */
    private static void placeStructure(ServerLevel level, CompoundTag structure) {
        // The game's templates also place their entities, but this stub throws here instead; run
        // then catches the exception and reports the test as failed.
        if (!structure.m_128437_("entities", Tag.TAG_COMPOUND).isEmpty()) {
            throw new UnsupportedOperationException("Test structures with entities are not supported");
        }
        ListTag size = structure.m_128437_("size", Tag.TAG_INT);
        int sizeX = intAt(size, 0);
        int sizeY = intAt(size, 1);
        int sizeZ = intAt(size, 2);
        BlockPos origin = new BlockPos(nextAreaX, AREA_Y, AREA_Z);
        nextAreaX += sizeX + AREA_GAP;
        for (BlockPos pos : BlockPos.m_121940_(origin, origin.m_7918_(sizeX - 1, sizeY - 1, sizeZ - 1))) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        AABB box = new AABB(origin, origin.m_7918_(sizeX, sizeY, sizeZ));
        level.m_6443_(Entity.class, box, entity -> !(entity instanceof Player)).forEach(Entity::m_146870_);

        List<BlockState> palette = new ArrayList<>();
        for (Tag entry : structure.m_128437_("palette", Tag.TAG_COMPOUND)) {
            palette.add(NbtUtils.readBlockState((CompoundTag) entry));
        }
        for (Tag entry : structure.m_128437_("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) entry;
            ListTag offset = block.m_128437_("pos", Tag.TAG_INT);
            BlockPos pos = origin.m_7918_(intAt(offset, 0), intAt(offset, 1), intAt(offset, 2));
            level.m_7731_(pos, palette.get(block.m_128451_("state")), 2);
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null && block.m_128425_("nbt", Tag.TAG_COMPOUND)) {
                blockEntity.m_142466_(block.m_128469_("nbt"));
            }
        }
    }

    private static int intAt(ListTag list, int index) {
        return ((NumericTag) list.get(index)).getAsNumber().intValue();
    }
}
