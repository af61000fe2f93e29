// Stand-in for the game's part in starting a mod: the folder it runs in is the game's folder.
// It loads the @Mod class named as its argument, calls its pre-initialisation handlers, then
// ends the process, as the game would go on from there.
package host;

import java.lang.reflect.Method;
import java.util.Arrays;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

public class GameStart {
	public static void main(String[] args) throws Exception {
		Class<?> modClass = Class.forName(args[0]);
		Mod mod = modClass.getAnnotation(Mod.class);
		System.out.println("Loading mod " + mod.modid() + ": " + mod.name() + " " + mod.version());
		Object instance = modClass.getConstructor().newInstance();
		for (Method method : modClass.getMethods()) {
			if (method.isAnnotationPresent(Mod.EventHandler.class)
					&& Arrays.equals(method.getParameterTypes(), new Class<?>[] { FMLPreInitializationEvent.class }))
				method.invoke(instance, new FMLPreInitializationEvent());
		}
		System.out.println("Pre-initialisation done");
		System.exit(0);
	}
}
