/*
 * Tests run Main.preInit against a config file in the working folder and check what it writes,
 * which dialogs it shows and whether it exits. preInit runs a watcher thread that records and
 * closes each modal dialog so the call can return. It also installs a security manager that turns
 * System.exit into a SecurityException, which sets exited. The boxes list is filled by the watcher
 * and kept across preInit calls within one test, and clean deletes both files before each test.
 */
package com.dalrelor.ConfigChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;

/** Runs in target/game (see the pom) under a display; each box is read, then dismissed. */
public class MainTest {
	/**
	 * This relative path resolves against the working folder, and the first test shows Main
	 * rewrites it with default values.
	 */
	static final Path CONFIG = Paths.get("config/Config Checker.cfg");
	/**
	 * The web page test waits for this file and expects it to hold the opened URL plus a newline.
	 */
	static final Path BROWSED = Paths.get("browsed.txt");
	static final long HEAP = Runtime.getRuntime().maxMemory();
	/**
	 * This truncates to whole MB, so HEAP_MB MB never exceeds HEAP and HEAP_MB + 1 MB always does.
	 * For example, 2,147,483,648 bytes gives 2048.
	 */
	static final int HEAP_MB = (int) (HEAP / 1024 / 1024);

	/**
	 * The watcher thread appends here and the test reads it only after join. It is not cleared
	 * between preInit calls, so a second call adds to the first call's entries.
	 */
	List<String> boxes = new ArrayList<>();
	boolean exited;

	@Before
	public void clean() throws Exception {
		Files.deleteIfExists(CONFIG);
		Files.deleteIfExists(BROWSED);
	}

	/** Writes the config, runs preInit as the host calls it, and records each box as title|message|topmost. */
	void preInit(String config) throws Exception {
		// Passing null keeps the file already on disk, which lets a test edit it and run again.
		if (config != null) {
			Files.createDirectories(CONFIG.getParent());
			Files.write(CONFIG, config.getBytes(StandardCharsets.UTF_8));
		}
		// The boxes are modal and block preInit until dismissed. This thread polls every 50 ms,
		// reads the JOptionPane at component 0 and disposes the dialog so preInit resumes.
		Thread watcher = new Thread(() -> {
			try {
				while (true) {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							JDialog dialog = (JDialog) window;
							Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
							boxes.add(dialog.getTitle() + "|" + message + "|" + dialog.isAlwaysOnTop());
							dialog.dispose();
						}
					}
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
			}
		});
		watcher.start();
		// checkPermission allows everything, so only exit is blocked. checkExit throws instead,
		// which unwinds preInit into the catch below.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			new Main().preInit(new FMLPreInitializationEvent());
			exited = false;
		} catch (SecurityException e) {
			exited = true;
		} finally {
			// The manager is removed so later code can exit. Interrupting the thread ends its
			// sleep loop, and join makes its additions to boxes visible before the assertions.
			System.setSecurityManager(null);
			watcher.interrupt();
			watcher.join();
		}
	}

	static String custom(boolean topmost) {
		// The message text contains '=', to check that everything after the first '=' is kept
		// whole.
		return "[Custom Messagebox]\n1. Show custom messagebox when game loads?=true\n"
				+ "2. Display message box on top of all other windows?=" + topmost + "\n3. Custom Messagebox text=Hi = all\n";
	}

	@Test
	public void configFileIsWrittenWithDefaultsAndEditsAreRead() throws Exception {
		preInit("[RAM Recommendation]\n2. Check RAM meets recommendation?=false\n");
		String text = new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8);
		// The split breaks at each newline followed by a digit, a dot and a space. Each numbered
		// setting adds one piece, so 16 pieces mean 15 settings.
		assertEquals(15, text.split("\n[0-9]\\. ").length - 1);
		for (String line : new String[] { "[RAM Recommendation]", "1. Ram Recommended (IN MB)=2048", "[RAM Requirement]",
				"1. Ram Required (IN MB)=1024", "2. Check RAM meets requirement?=false", "[Display Webpage]",
				"1. Open web browser to URL when game loads?=false", "[Custom Messagebox]", "3. Custom Messagebox text=Hello World!!" })
			assertTrue(line, text.contains(line + "\n"));
		assertEquals(0, boxes.size());

		// replace changes every "loads?=false", which turns on both the web page option and the
		// custom message box.
		Files.write(CONFIG, text.replace("=Hello World!!", "=Edited").replace("loads?=false", "loads?=true")
				.getBytes(StandardCharsets.UTF_8));
		preInit(null);
		assertEquals("[Message|Edited|true]", boxes.toString());
	}

	@Test
	public void requiredRamAboveHeapShowsErrorAndExits() throws Exception {
		// Web page and custom box are both enabled here. The test expects a single box and no
		// browsed file, so the exit stops them from running.
		String config = "[RAM Requirement]\n1. Ram Required (IN MB)=" + (HEAP_MB + 1)
				+ "\n2. Check RAM meets requirement?=true\n[RAM Recommendation]\n1. Ram Recommended (IN MB)=" + (HEAP_MB + 1)
				+ "\n[Display Webpage]\n1. Open web browser to URL when game loads?=true\n" + custom(true);
		preInit(config);
		assertTrue(exited);
		assertEquals(1, boxes.size());
		assertTrue(boxes.get(0), boxes.get(0).startsWith("Memory Error|You have " + Main.humanReadableByteCount(HEAP, true)
				+ " of RAM set up for this modpack but the modpack author claims at least "
				+ Main.humanReadableByteCount((HEAP_MB + 1) * 1024L * 1024, true) + " is required"));
		// This gives a browser launch, if one were started, time to write the file.
		Thread.sleep(1000);
		assertFalse(Files.exists(BROWSED));

		// The second [RAM Requirement] header adds keys 4 and 5 to the same section.
		preInit(config + "[RAM Requirement]\n4. Display custom text in message box if RAM requirement not met?=true\n"
				+ "5. Custom requirement text=Get more\n");
		// subList skips the box from the first run.
		assertEquals("[Memory Error|Get more|true]", boxes.subList(1, boxes.size()).toString());
	}

	@Test
	public void recommendedRamWarnsOnlyAboveHeap() throws Exception {
		// A requirement of HEAP_MB passes, but a recommendation one MB higher warns. The start
		// continues and shows the custom box after the warning.
		preInit("[RAM Requirement]\n1. Ram Required (IN MB)=" + HEAP_MB + "\n2. Check RAM meets requirement?=true\n"
				+ "[RAM Recommendation]\n1. Ram Recommended (IN MB)=" + (HEAP_MB + 1) + "\n" + custom(true));
		assertFalse(exited);
		assertEquals(2, boxes.size());
		assertTrue(boxes.get(0), boxes.get(0).startsWith("Memory Warning|You have "));
		assertEquals("Message|Hi = all|true", boxes.get(1));

		boxes.clear();
		preInit("[RAM Recommendation]\n1. Ram Recommended (IN MB)=" + HEAP_MB + "\n");
		assertEquals(0, boxes.size());

		// A dedicated server has no display: the start goes on without the warning and custom boxes.
		Files.write(CONFIG, custom(true).getBytes(StandardCharsets.UTF_8));
		// The child JVM has a 64 MB heap, so the default 2048 MB recommendation would warn. Being
		// headless, it must still finish, and host.GameStart exits with 0 only after preInit
		// returns.
		Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Xmx64m",
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "host.GameStart", Main.class.getName())
				.inheritIO().start();
		assertEquals(0, server.waitFor());
	}

	@Test
	public void webPageOpensInDefaultBrowser() throws Exception {
		preInit("[RAM Recommendation]\n2. Check RAM meets recommendation?=false\n[Display Webpage]\n"
				+ "1. Open web browser to URL when game loads?=true\n2. URL to webpage=http://localhost/page?a=b\n");
		// This waits at most 100 × 100 ms, which is 10 seconds.
		for (int i = 0; i < 100 && !Files.exists(BROWSED); i++)
			Thread.sleep(100);
		assertEquals("http://localhost/page?a=b\n", new String(Files.readAllBytes(BROWSED), StandardCharsets.UTF_8));

		// The URL contains a space, and the custom box must still follow.
		preInit("[RAM Recommendation]\n2. Check RAM meets recommendation?=false\n[Display Webpage]\n"
				+ "1. Open web browser to URL when game loads?=true\n2. URL to webpage=http://localhost/a b\n" + custom(true));
		assertEquals("[Message|Hi = all|true]", boxes.toString());
	}

	@Test
	public void customMessageFollowsTopmostOption() throws Exception {
		preInit("[RAM Recommendation]\n2. Check RAM meets recommendation?=false\n" + custom(true));
		preInit("[RAM Recommendation]\n2. Check RAM meets recommendation?=false\n" + custom(false));
		assertEquals("[Message|Hi = all|true, Message|Hi = all|false]", boxes.toString());
	}

	@Test
	public void humanReadableByteCountUnderAndOverAKibibyte() {
		assertEquals("1023 B", Main.humanReadableByteCount(1023, true));
		// With true, 1536 / 1024 gives 1.5 labelled kB. String.format uses the default locale, so
		// the decimal sign matches.
		assertEquals(String.format("%.1f kB", 1.5), Main.humanReadableByteCount(1536, true));
		// 2 << 30 is 2,147,483,648, which gives 2.0 GiB.
		assertEquals(String.format("%.1f GiB", 2.0), Main.humanReadableByteCount(2L << 30, false));
	}
}
