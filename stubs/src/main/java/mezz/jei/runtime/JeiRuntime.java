// Stand-in for JEI 15's start-up: finds the @JeiPlugin classes, calls them in JEI's order and keeps what they register.
package mezz.jei.runtime;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Plug-ins are the classes carrying {@link JeiPlugin} in the class directories on the class path and in mod jars
 * (those holding META-INF/mods.toml). A plug-in that throws in one stage is reported and left out of the later
 * stages, as JEI does.
 */
public final class JeiRuntime implements ISubtypeRegistration, IExtraIngredientRegistration, IRecipeCategoryRegistration,
        IRecipeRegistration, IRecipeCatalystRegistration {
    /**
     * Each recipe is laid out with this empty focus group, whereas JEI passes the ingredients the
     * player is looking up, so a category's focus-dependent layout is never exercised here.
     */
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {
    };

    private final IJeiHelpers jeiHelpers;
    private final List<IModPlugin> plugins = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final Map<Item, IIngredientSubtypeInterpreter<ItemStack>> subtypeInterpreters = new LinkedHashMap<>();
    private final List<ItemStack> extraIngredients = new ArrayList<>();
    private final Map<ResourceLocation, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<ItemStack>> catalysts = new LinkedHashMap<>();

    private JeiRuntime() {
        GuiHelper guiHelper = new GuiHelper();
        this.jeiHelpers = () -> guiHelper;
    }

    /** Constructs and registers every @JeiPlugin class that the mods hold. */
    public static JeiRuntime start() {
        JeiRuntime runtime = new JeiRuntime();
        for (Class<?> type : ModList.get().findAnnotatedClasses(JeiPlugin.class)) {
            try {
                if (IModPlugin.class.isAssignableFrom(type)) {
                    runtime.plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                runtime.errors.add(type.getName() + " could not be constructed: " + e);
            }
        }
        runtime.callPlugins("registerItemSubtypes", plugin -> plugin.registerItemSubtypes(runtime));
        runtime.callPlugins("registerExtraIngredients", plugin -> plugin.registerExtraIngredients(runtime));
        runtime.callPlugins("registerCategories", plugin -> plugin.registerCategories(runtime));
        runtime.callPlugins("registerRecipes", plugin -> plugin.registerRecipes(runtime));
        runtime.callPlugins("registerRecipeCatalysts", plugin -> plugin.registerRecipeCatalysts(runtime));
        return runtime;
    }

    private void callPlugins(String stage, Consumer<IModPlugin> call) {
        for (IModPlugin plugin : List.copyOf(this.plugins)) {
            try {
                call.accept(plugin);
            } catch (RuntimeException | LinkageError e) {
                this.errors.add(plugin.getPluginUid() + " failed in " + stage + ": " + e);
                this.plugins.remove(plugin);
            }
        }
    }

    @Override
    public void registerSubtypeInterpreter(Item item, IIngredientSubtypeInterpreter<ItemStack> interpreter) {
        if (this.subtypeInterpreters.putIfAbsent(item, interpreter) != null) {
            throw new IllegalArgumentException("A subtype interpreter is already registered for " + itemId(item));
        }
    }

    @Override
    public void addExtraItemStacks(Collection<ItemStack> extraItemStacks) {
        this.extraIngredients.addAll(extraItemStacks);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            ResourceLocation uid = category.getRecipeType().getUid();
            if (this.categories.putIfAbsent(uid, category) != null) {
                throw new IllegalArgumentException("A recipe category is already registered for " + uid);
            }
            this.recipes.put(uid, new ArrayList<>());
            this.catalysts.put(uid, new ArrayList<>());
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this.jeiHelpers;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        this.registered(this.recipes, recipeType).addAll(recipes);
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> recipeType : recipeTypes) {
            this.registered(this.catalysts, recipeType).add(ingredient);
        }
    }

    private <V> List<V> registered(Map<ResourceLocation, List<V>> byCategory, RecipeType<?> recipeType) {
        List<V> values = byCategory.get(recipeType.getUid());
        if (values == null) {
            throw new IllegalArgumentException("No recipe category is registered for " + recipeType.getUid());
        }
        return values;
    }

    /** Prints what JEI would show: categories with their recipes laid out and drawn, catalysts, extra ingredients. */
    public void printReport(PrintStream out) {
        out.println("JEI plug-ins: " + this.plugins.stream().map(plugin -> plugin.getPluginUid().toString()).toList());
        this.errors.forEach(error -> out.println("  error: " + error));
        out.println("Subtype interpreters: " + this.subtypeInterpreters.keySet().stream().map(JeiRuntime::itemId).toList());
        for (IRecipeCategory<?> category : this.categories.values()) {
            this.printCategory(out, category);
        }
        Set<String> distinct = new HashSet<>();
        out.println("Extra ingredients: " + this.extraIngredients.size());
        for (ItemStack stack : this.extraIngredients) {
            distinct.add(this.uid(stack, UidContext.Ingredient));
            out.println("  " + this.describe(stack, UidContext.Ingredient));
        }
        out.println("  distinct in the ingredient list: " + distinct.size());
    }

    private <T> void printCategory(PrintStream out, IRecipeCategory<T> category) {
        ResourceLocation uid = category.getRecipeType().getUid();
        List<Object> categoryRecipes = this.recipes.get(uid);
        out.println("Category " + uid + " \"" + category.getTitle().getString() + "\" " + category.getWidth() + "x"
                + category.getHeight() + ", " + categoryRecipes.size() + " recipe(s)");
        IDrawable icon = category.getIcon();
        if (icon != null) {
            GuiGraphics iconGraphics = new GuiGraphics();
            icon.draw(iconGraphics, 0, 0);
            printDrawn(out, "  icon: ", iconGraphics);
        }
        for (ItemStack catalyst : this.catalysts.get(uid)) {
            out.println("  catalyst: " + this.describe(catalyst, UidContext.Recipe));
        }
        Class<? extends T> recipeClass = category.getRecipeType().getRecipeClass();
        for (int i = 0; i < categoryRecipes.size(); i++) {
            out.println("  recipe " + (i + 1) + ":");
            try {
                T recipe = recipeClass.cast(categoryRecipes.get(i));
                RecipeLayout layout = new RecipeLayout();
                category.setRecipe(layout, recipe, NO_FOCUS);
                for (RecipeLayout.Slot slot : layout.slots()) {
                    out.println("    " + slot.role() + " at " + slot.x() + "," + slot.y() + ": " + String.join(" | ",
                            slot.stacks().stream().map(stack -> this.describe(stack, UidContext.Recipe)).toList()));
                }
                // Only the background and the category's own draw are recorded here; the stacks in
                // the laid-out slots are not drawn into this graphics, unlike JEI, which renders
                // each slot's ingredients as well.
                GuiGraphics graphics = new GuiGraphics();
                category.getBackground().draw(graphics, 0, 0);
                // The mouse position is fixed at -1, -1, so the category never sees the pointer
                // over it, whereas JEI passes the real mouse position relative to the recipe.
                category.draw(recipe, layout, graphics, -1, -1);
                printDrawn(out, "    drawn: ", graphics);
            } catch (RuntimeException | LinkageError e) {
                out.println("    error: " + e);
            }
        }
    }

    private static void printDrawn(PrintStream out, String prefix, GuiGraphics graphics) {
        graphics.drawn().forEach(drawn -> out.println(prefix + drawn.describe()));
    }

    private String describe(ItemStack stack, UidContext context) {
        String subtype = this.subtype(stack, context);
        return stack.m_41613_() + " " + itemId(stack.m_41720_()) + " \"" + stack.m_41786_().getString() + "\""
                + (subtype.equals(IIngredientSubtypeInterpreter.NONE) ? "" : " [subtype " + subtype + "]");
    }

    /** JEI tells ingredients apart by item id and, where an interpreter gives one, subtype id. */
    private String uid(ItemStack stack, UidContext context) {
        String subtype = this.subtype(stack, context);
        return itemId(stack.m_41720_()) + (subtype.equals(IIngredientSubtypeInterpreter.NONE) ? "" : ":" + subtype);
    }

    private String subtype(ItemStack stack, UidContext context) {
        IIngredientSubtypeInterpreter<ItemStack> interpreter = this.subtypeInterpreters.get(stack.m_41720_());
        return interpreter == null ? IIngredientSubtypeInterpreter.NONE : interpreter.apply(stack, context);
    }

    private static String itemId(Item item) {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(item));
    }
}
