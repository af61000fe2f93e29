/*
 * Forge mod that, during pre-initialization, reads a config file of RAM thresholds and startup
 * actions, then runs them in order: a required-RAM check that can show an error dialog and exit
 * the JVM, a recommended-RAM check that only warns, an optional browser launch and an optional
 * custom message box. Each RAM check compares the JVM's maximum heap, from Runtime, against a
 * value in megabytes. Dialogs are modal and use an unshown JFrame as parent, whose role is to
 * carry the always-on-top flag.
 */
package com.dalrelor.ConfigChecker;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.minecraftforge.common.config.Configuration;

@Mod(modid = "concheckrmd", name = "Config Checker", version = "1.2", acceptedMinecraftVersions = "[1.7.10]")

public class Main {

	@Mod.EventHandler
	public void preInit(FMLPreInitializationEvent event) {
		// The path is relative to the working directory; each get below returns the stored value,
		// or inserts the given default when the key is absent.
		Configuration config = new Configuration(
				new File("config/Config Checker.cfg"));
		config.load();
		int RamRecommended = config.get("RAM Recommendation",
				"1. Ram Recommended (IN MB)", 2048).getInt();
		boolean checkRecommendedRAM = config.get("RAM Recommendation",
				"2. Check RAM meets recommendation?", true).getBoolean();
		boolean RecommendedRAMPopupTopmost = config.get("RAM Recommendation",
				"3. Display message box on top of all other windows?", true)
				.getBoolean();
		boolean DisplayCustomMessageBoxRecommendations = config.get(
				"RAM Recommendation",
				"4. Display custom text in message box if RAM recommendations not met?",
				false).getBoolean();
		// getString takes (name, category, default, comment), unlike get's (category, key,
		// default), so the key string comes before the category here.
		String CustomRAMRecommendationsMessageBox = config.getString(
				"5. Custom recommendation text", "RAM Recommendation",
				"You should add more RAM.",
				"Enter custom text to be shown if RAM recommendation not met. Will only display if 'Display custom text in message box if RAM recommendation not met?' equals true");

		int RamRequired = config.get("RAM Requirement",
				"1. Ram Required (IN MB)", 1024).getInt();
		boolean checkRequiredRAM = config.get("RAM Requirement",
				"2. Check RAM meets requirement?", false).getBoolean();
		boolean RequiredRAMPopupTopmost = config.get("RAM Requirement",
				"3. Display message box on top of all other windows?", true)
				.getBoolean();
		boolean DisplayCustomMessageBoxRequirements = config
				.get("RAM Requirement",
						"4. Display custom text in message box if RAM requirement not met?",
						false).getBoolean();
		String CustomRAMRequirementsMessageBox = config.getString(
				"5. Custom requirement text", "RAM Requirement",
				"You need more RAM.",
				"Enter custom text to be shown if RAM requirement not met. Will only display if 'Display custom text in message box if RAM requirement not met?' equals true");

		String webpageurl = config
				.getString(
						"2. URL to webpage",
						"Display Webpage",
						"http://minecraft.curseforge.com/projects/config-checker",
						"Enter URL to be launched. Will only display if 'Open web browser to URL when game loads?' equals true");
		boolean openwebpageonlaunch = config.get("Display Webpage",
				"1. Open web browser to URL when game loads?", false)
				.getBoolean();

		String customtext = config.getString("3. Custom Messagebox text",
				"Custom Messagebox", "Hello World!!",
				"Enter popup text. Will only display if 'Show custom messagebox when game loads?' equals true");
		boolean showcustommessage = config
				.get("Custom Messagebox",
						"1. Show custom messagebox when game loads?", false)
				.getBoolean();
		boolean CustomMessagePopupTopmost = config.get("Custom Messagebox",
				"2. Display message box on top of all other windows?", true)
				.getBoolean();
		// Saving writes back any defaults inserted above, so a first run produces a fully
		// populated file.
		config.save();

		// The required check runs first because it can exit the JVM, and in that case none of the
		// later steps run.
		meetsrequiredram(RamRequired, checkRequiredRAM,
				RequiredRAMPopupTopmost, DisplayCustomMessageBoxRequirements,
				CustomRAMRequirementsMessageBox);
		meetsrecommendedram(RamRecommended, checkRecommendedRAM,
				RecommendedRAMPopupTopmost,
				DisplayCustomMessageBoxRecommendations,
				CustomRAMRecommendationsMessageBox);
		launchwebpage(webpageurl, openwebpageonlaunch);
		displaycustommessage(customtext, showcustommessage,
				CustomMessagePopupTopmost);
	}

	/**
	 * Finds the largest power of 1024 not above bytes from a log ratio, then scales and formats to
	 * one decimal. Both modes divide by 1024; si only changes the prefix letters and drops the
	 * "i". For example, 2147483648 gives exp 3, prefix 'G' and "2.0 GB", while 1536 gives "1.5
	 * kB".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = 1024;
		// Below 1024 exp would be 0 and charAt(-1) would throw, so small values are returned as
		// plain bytes.
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
				+ (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	public void launchwebpage(String url, boolean openwebpageonlaunch) {
		if (openwebpageonlaunch) {
			try {
				// URI.create throws IllegalArgumentException for a malformed URL, and Desktop
				// throws UnsupportedOperationException where browsing isn't supported; both are
				// only printed, so startup continues.
				Desktop.getDesktop().browse(URI.create(url));
			} catch (IOException | IllegalArgumentException | UnsupportedOperationException e) {
				e.printStackTrace();
			}
		}
	}

	public void displaycustommessage(String text, boolean display,
			boolean topmost) {
		// A headless JVM is skipped because creating a JFrame there would throw.
		if (display && !GraphicsEnvironment.isHeadless()) {
			JFrame jf = new JFrame();

			if (topmost) {
				jf.setAlwaysOnTop(true);
			}

			// Blocks until the user closes the dialog; the frame itself is never shown and is
			// disposed afterwards.
			JOptionPane.showMessageDialog(jf, text);
			jf.dispose();
		}
	}

	public void meetsrecommendedram(int RamRecommendedinmb,
			boolean checkRecommendedRAM, boolean topmost,
			boolean DisplayCustomMessageBoxRecommendations,
			String CustomRAMRecommendationsMessageBox) {
		if (checkRecommendedRAM && !GraphicsEnvironment.isHeadless()) {
			// maxMemory is in bytes, and two divisions by 1024 give whole megabytes, truncated:
			// 2147483648 bytes gives 2048.
			int currentraminmb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
			// The comparison is strict, so a heap exactly equal to the recommendation passes.
			if (RamRecommendedinmb > currentraminmb) {
				coulddowithmoreram(RamRecommendedinmb, currentraminmb,
						DisplayCustomMessageBoxRecommendations,
						CustomRAMRecommendationsMessageBox, topmost);
			}
		}
	}

	public void coulddowithmoreram(int RamRecommendedinmb, int currentraminmb,
			boolean DisplayCustomMessageBoxRecommendations,
			String CustomRAMRecommendationsMessageBox, boolean topmost) {
		// This product and the further * 1024 in the message turn megabytes into bytes for
		// humanReadableByteCount; the default 2048 becomes 2147483648, shown as "2.0 GB".
		long RamRecommendedinkb = RamRecommendedinmb * 1024;
		JFrame jf = new JFrame();

		if (topmost) {
			jf.setAlwaysOnTop(true);
		}

		// Custom text replaces the generated sentence entirely; the title and warning icon stay
		// the same.
		if (DisplayCustomMessageBoxRecommendations) {
			JOptionPane.showMessageDialog(jf,
					CustomRAMRecommendationsMessageBox, "Memory Warning",
					JOptionPane.WARNING_MESSAGE);
		} else {
			JOptionPane
					.showMessageDialog(
							jf,
							"You have "
									+ humanReadableByteCount(Runtime
											.getRuntime().maxMemory(), true)
									+ " of RAM set up for this modpack but the modpack author recommends at least "
									+ humanReadableByteCount(
											RamRecommendedinkb * 1024, true)
									+ ". You may have performance issues unless you change this.",
							"Memory Warning", JOptionPane.WARNING_MESSAGE);
		}
		jf.dispose();
	}

	public void meetsrequiredram(int RamRequiredinmb,
			boolean checkRequiredRAM, boolean topmost,
			boolean DisplayCustomMessageBoxRequirements,
			String CustomRAMRequirementsMessageBox) {
		if (checkRequiredRAM) {
			int currentraminmb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
			// Uses the same truncated-megabyte, strict-greater comparison as the recommended
			// check.
			if (RamRequiredinmb > currentraminmb) {
				needmoreram(RamRequiredinmb,
						DisplayCustomMessageBoxRequirements,
						CustomRAMRequirementsMessageBox, topmost);
			}
		}
	}

	public void needmoreram(int RamRequiredinmb,
			boolean DisplayCustomMessageBoxRequirements,
			String CustomRAMRequirementsMessageBox, boolean topmost) {
		// As in the recommended path, this and the later * 1024 give bytes: the default 1024
		// becomes 1073741824, shown as "1.0 GB".
		long RamRequiredinkb = RamRequiredinmb * 1024;
		JFrame jf = new JFrame();

		if (topmost) {
			jf.setAlwaysOnTop(true);
		}
		
		// Both branches reach the exit below once the dialog is dismissed, so the game stops
		// whether or not custom text is used.
		if (DisplayCustomMessageBoxRequirements) {
			JOptionPane.showMessageDialog(jf,
					CustomRAMRequirementsMessageBox, "Memory Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane
					.showMessageDialog(
							jf,
							"You have "
									+ humanReadableByteCount(Runtime
											.getRuntime().maxMemory(), true)
									+ " of RAM set up for this modpack but the modpack author claims at least "
									+ humanReadableByteCount(
											RamRequiredinkb * 1024, true)
									+ " is required for the modpack to run. The game will now close.",
							"Memory Error", JOptionPane.ERROR_MESSAGE);
		}
		// The requirement is not met, so the game is shut down after the message
		Runtime.getRuntime().exit(0);
	}
}
