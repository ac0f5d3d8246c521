// Stand-in for Forge 47's FMLCommonSetupEvent: the mod-bus setup step both sides run after registration.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
