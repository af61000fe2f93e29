// Stand-in for FML's pre-initialisation event; this mod calls nothing on it.
package cpw.mods.fml.common.event;

public class FMLPreInitializationEvent {
}
