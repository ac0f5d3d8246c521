// Stand-in for Forge 47's IItemHandlerModifiable: an item handler whose slots can be set outright.
package net.minecraftforge.items;

public interface IItemHandlerModifiable extends IItemHandler {
}
