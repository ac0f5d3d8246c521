// Stand-in for Forge 47's FMLClientSetupEvent: posted on each mod bus for client setup.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
