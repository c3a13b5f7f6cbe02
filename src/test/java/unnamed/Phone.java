package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import main.GreetingCards;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in headless MicroEmulator, as a 240x320 phone, and works it as a user would:
 * soft-key commands by label, keys by code. Standard output is kept so that what the SMS/MMS
 * stand-ins print can be read back.
 */
final class Phone {
	/**
	 * Holds everything printed since the start and is never cleared, so sent also finds lines from
	 * earlier tests.
	 */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static File photos;

	private static File dir;

	/** Starts the MIDlet once (it ends on its device-check alert). */
	static void start() throws Exception {
		// The emulator runs once per JVM, and later calls reuse the running MIDlet and its state.
		if (dir != null) {
			return;
		}
		// Set before the emulator starts so that every later print passes through the tee;
		// autoflush keeps printed current.
		System.setOut(new PrintStream(new TeeStream(System.out), true, "UTF-8"));
		dir = Files.createTempDirectory("phone").toFile();
		System.setProperty("microedition.locale", "en-US");
		System.setProperty("pim.contacts", new File(dir, "contacts.txt").getPath());
		System.setProperty("user.home", dir.getPath());
		photos = new File(dir, ".microemulator/filesystem/photos");
		photos.mkdirs();
		System.setProperty("fileconn.dir.photos", "file:///photos/");
		// The system class loader makes the MIDlet's classes the test's own, so tests can read its
		// static fields.
		Headless.main(new String[] { "--usesystemclassloader", "--device", "device/240x320.xml", "--impl",
				"org.microemu.cldc.file.FileSystem", "main.GreetingCards" });
	}

	/**
	 * Starts the MIDlet with a phone book of these "given;family;phone" lines and goes behind its
	 * checks to the splash, which leads to the festival list.
	 */
	static ImageListCanvas festivals(String... contacts) throws Exception {
		start();
		// Rewritten on each call, even when empty, so no test sees another's phone book.
		Files.write(new File(dir, "contacts.txt").toPath(), String.join("\n", contacts).getBytes("UTF-8"));
		// Showing the splash skips past the device-check alert that the start ends on.
		show(new SplashCanvas());
		return waitFor(ImageListCanvas.class);
	}

	/** Puts a screen back on display, as its alert's dismissal does. */
	static void show(Displayable d) throws InterruptedException {
		GreetingCards.display.setCurrent(d);
		settle();
	}

	/** Waits until the MIDlet has ended and MicroEmulator's launcher took its place. */
	static boolean ended() throws InterruptedException {
		// Waits at most 100 × 50 ms, which is 5 seconds.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == GreetingCards.instance; i++) {
			Thread.sleep(50);
		}
		return MIDletBridge.getCurrentMIDlet() != GreetingCards.instance;
	}

	/** The text of the alert on display. */
	static String alert() throws InterruptedException {
		return waitFor(Alert.class).getString();
	}

	static Displayable current() {
		return GreetingCards.display.getCurrent();
	}

	static <T> T waitFor(Class<T> type) throws InterruptedException {
		// Waits at most 300 × 50 ms, which is 15 seconds; the extra 100 ms lets the found screen
		// finish showing.
		for (int i = 0; i < 300; i++) {
			Displayable d = current();
			if (type.isInstance(d)) {
				Thread.sleep(100);
				return type.cast(d);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " on screen, but " + current());
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the events queued so far, such as a change of screen, have been handled. */
	static void settle() throws InterruptedException {
		// callSerially runs after the events already queued, and a 5-second timeout passes
		// silently.
		final CountDownLatch done = new CountDownLatch(1);
		GreetingCards.display.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
	}

	static void key(int code) throws InterruptedException {
		access().keyPressed(code);
		Thread.sleep(200);
		settle();
	}

	/** The description of a row of an image list. */
	static String row(ImageListCanvas list, int index) throws Exception {
		return rowOf(list, index).description;
	}

	static CardTemplate rowOf(ImageListCanvas list, int index) throws Exception {
		java.lang.reflect.Field items = ImageListCanvas.class.getDeclaredField("items");
		items.setAccessible(true);
		return (CardTemplate) ((Vector) items.get(list)).elementAt(index);
	}

	/** Selects a row of the List on display. */
	static void select(int index) throws InterruptedException {
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
		list.setSelectedIndex(index, true);
		access().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
		Thread.sleep(300);
		settle();
	}

	/** Chooses the command with this label on the current screen. */
	static void command(String label) throws Exception {
		Displayable d = current();
		// getCommands is not public, so reflection reads it, and the first command with the label
		// wins.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector all = (Vector) commands.invoke(d);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.elementAt(i);
			if (c.getLabel().equals(label)) {
				access().commandAction(c, d);
				Thread.sleep(300);
				settle();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Waits for the line the messaging stand-ins print for a send to this URL, and returns it. */
	static String sent(String url) throws Exception {
		// Waits at most 200 × 50 ms, which is 10 seconds, then gives null.
		for (int i = 0; i < 200; i++) {
			for (String line : printed.toString("UTF-8").split("\n")) {
				if (line.startsWith(url + " ")) {
					return line;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static final class TeeStream extends java.io.OutputStream {
		private final PrintStream console;

		TeeStream(PrintStream console) {
			this.console = console;
		}

		public synchronized void write(int b) {
			console.write(b);
			printed.write(b);
		}

		public synchronized void write(byte[] b, int off, int len) {
			console.write(b, off, len);
			printed.write(b, off, len);
		}
	}
}
