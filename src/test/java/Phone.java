import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Test helper: starts a MIDlet of the suite in MicroEmulator headless, in this JVM, with the SMS
 * and Bluetooth stand-ins loaded, and acts on its screens through their own commands.
 */
final class Phone {

	static final File SMS_DIR = new File("target/sms-" + System.currentTimeMillis());
	static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());

	static {
		System.setProperty("sms.dir", SMS_DIR.getPath());
		Message.addListener((level, title, text, throwable) -> {
			String prefix = "MIDlet requests that the device handle the following URL: ";
			if (text != null && text.startsWith(prefix)) platformRequests.add(text.substring(prefix.length()));
		});
	}

	/** Starts the MIDlet class; extra MicroEmulator options (such as --device) come first. */
	static MIDlet start(String midletClass, String... options) throws IOException {
		File jad = new File("target/suite.jad");
		Files.write(jad.toPath(), ("MIDlet-Name: " + System.getProperty("suite.name") + "\nMIDlet-Vendor: "
			+ System.getProperty("suite.vendor") + "\nMIDlet-Version: " + System.getProperty("suite.version")
			+ "\n").getBytes(StandardCharsets.UTF_8));
		List<String> args = new ArrayList<String>(Arrays.asList(options));
		args.addAll(Arrays.asList("--rms", "memory", "--appclassloader", "system", "--impl", "SmsNetworkStub",
			"--impl", "BluetoothLinkStub", "--propertiesjad", jad.getPath(), midletClass));
		Headless.main(args.toArray(new String[0]));
		return midlet();
	}

	/** First start of STCServices in English, activated through the activation form, on the main list. */
	static STCServices startServicesInEnglish(String... options) throws IOException {
		STCServices app = (STCServices) start("STCServices", options);
		select(Phone.<javax.microedition.lcdui.List>waitForTitle("STCServices"), "English");
		press(waitFor("the activation form", d -> d instanceof Form && d.getTitle().equals("STC Services")), "OK");
		waitFor("the main list", d -> d instanceof javax.microedition.lcdui.List && d.getTitle().equals("STC Services"));
		until("the activation", () -> "2.65".equals(app.getAppSettings().getAppActivatedVersion()));
		clearSent();
		return app;
	}

	/** Presses an item's default command through its item command listener. */
	static void activate(Item item) {
		try {
			java.lang.reflect.Field command = Item.class.getDeclaredField("defaultCommand");
			java.lang.reflect.Field listener = Item.class.getDeclaredField("commandListener");
			command.setAccessible(true);
			listener.setAccessible(true);
			((javax.microedition.lcdui.ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The item of a form whose text or label contains the part given. */
	static Item item(Form form, String part) {
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			String text = item instanceof StringItem ? ((StringItem) item).getText() : null;
			if ((text != null && text.contains(part)) || (item.getLabel() != null && item.getLabel().contains(part))) return item;
		}
		fail("no item with \"" + part + "\" on " + describe(form));
		return null;
	}

	/** Starts the same MIDlet again, keeping the record stores, as the next start on the phone. */
	static MIDlet restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return midlet();
	}

	static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		return Display.getDisplay(midlet()).getCurrent();
	}

	/** Waits up to 30 s for the current screen to match, and returns it. */
	@SuppressWarnings("unchecked")
	static <T extends Displayable> T waitFor(String what, Predicate<Displayable> test) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (d != null && test.test(d)) return (T) d;
			sleep(50);
		}
		fail("waited for " + what + ", screen is " + describe(current()));
		return null;
	}

	/** Waits up to 30 s for the condition. */
	static void until(String what, java.util.function.BooleanSupplier test) {
		long end = System.currentTimeMillis() + 30000;
		while (!test.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("waited for " + what + ", screen is " + describe(current()));
			sleep(50);
		}
	}

	static <T extends Displayable> T waitForTitle(String title) {
		return waitFor("\"" + title + "\"", d -> title.equals(d.getTitle()));
	}

	/** Waits for an alert whose text contains the part given. */
	static Alert waitForAlert(String part) {
		return waitFor("an alert with \"" + part + "\"",
			d -> d instanceof Alert && ((Alert) d).getString() != null && ((Alert) d).getString().contains(part));
	}

	/** Dismisses an alert as the user would. */
	static void dismiss(Alert alert) {
		press(alert, Alert.DISMISS_COMMAND);
	}

	static String describe(Displayable d) {
		if (d == null) return "none";
		if (d instanceof Alert) return "alert " + d.getTitle() + ": " + ((Alert) d).getString();
		return d.getClass().getSimpleName() + " " + d.getTitle() + " " + text(d);
	}

	/** The text of a form's items, one line each. */
	static String text(Displayable d) {
		if (!(d instanceof Form)) return "";
		Form form = (Form) d;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item.getLabel() != null) sb.append(item.getLabel()).append(' ');
			if (item instanceof StringItem && ((StringItem) item).getText() != null) sb.append(((StringItem) item).getText());
			if (item instanceof ImageItem) sb.append("[image ").append(((ImageItem) item).getAltText()).append(']');
			sb.append('\n');
		}
		return sb.toString();
	}

	/** Presses the command with the label given on the screen, through the screen's listener. */
	static void press(Displayable d, String label) {
		for (Command c : commands(d)) {
			if (c.getLabel().equals(label)) {
				press(d, c);
				return;
			}
		}
		fail("no command \"" + label + "\" on " + describe(d));
	}

	/** Presses as a user would: after every screen change asked for so far has been shown. */
	static void press(Displayable d, Command c) {
		java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch(1);
		Display.getDisplay(midlet()).callSerially(shown::countDown);
		try {
			shown.await(5, java.util.concurrent.TimeUnit.SECONDS);
			Method m = Displayable.class.getDeclaredMethod("getCommandListener");
			m.setAccessible(true);
			((CommandListener) m.invoke(d)).commandAction(c, d);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Selects the row with the text given on an implicit list. */
	static void select(javax.microedition.lcdui.List list, String row) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(row)) {
				list.setSelectedIndex(i, true);
				press(list, javax.microedition.lcdui.List.SELECT_COMMAND);
				return;
			}
		}
		fail("no row \"" + row + "\" on " + describe(list));
	}

	@SuppressWarnings("unchecked")
	static List<Command> commands(Displayable d) {
		try {
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			return new ArrayList<Command>((Vector<Command>) m.invoke(d));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The messages the SMS stand-in carried, oldest first, each as "NUMBER: text". */
	static List<String> sent() {
		File[] files = new File(SMS_DIR, "out").listFiles();
		List<String> messages = new ArrayList<String>();
		if (files == null) return messages;
		Arrays.sort(files);
		for (File f : files) {
			try {
				String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				messages.add(content.replaceFirst("\n", ": "));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		return messages;
	}

	static void clearSent() {
		File[] files = new File(SMS_DIR, "out").listFiles();
		for (int i = 0; files != null && i < files.length; i++) files[i].delete();
	}

	/** Waits until the SMS stand-in has carried count messages, and returns them. */
	static List<String> waitForSent(int count) {
		long end = System.currentTimeMillis() + 30000;
		while (sent().size() < count && System.currentTimeMillis() < end) sleep(50);
		if (sent().size() < count) fail("expected " + count + " messages, network carried " + sent());
		return sent();
	}

	/** Drops a message from sender into the SMS stand-in's in folder for the port. */
	static void deliver(String port, String sender, String text) throws IOException {
		File folder = new File(SMS_DIR, "in/" + port);
		folder.mkdirs();
		File tmp = new File(SMS_DIR, "msg.tmp");
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write((sender + "\n" + text).getBytes(StandardCharsets.UTF_8));
		}
		tmp.renameTo(new File(folder, System.nanoTime() + ".txt"));
	}

	static String waitForPlatformRequest(String prefix) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			synchronized (platformRequests) {
				for (String url : platformRequests) {
					if (url.startsWith(prefix)) return url;
				}
			}
			sleep(50);
		}
		fail("no platform request starting with " + prefix + " in " + platformRequests);
		return null;
	}

	static Process modem;
	static final List<String> modemLines = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the dial-up modem stand-in in its own JVM, hosting the emulated Bluetooth air. */
	static void startModem(String... args) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost", "-Dbluecove.emu.rmiRegistry=true",
			"-cp", System.getProperty("java.class.path"), "DialUpModemStub"));
		command.addAll(Arrays.asList(args));
		modem = new ProcessBuilder(command).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> modem.destroy()));
		Thread reader = new Thread(() -> {
			try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(modem.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) modemLines.add(line);
			} catch (IOException e) {
				modemLines.add(e.toString());
			}
		});
		reader.setDaemon(true);
		reader.start();
		until("the modem", () -> modemLines.toString().contains("Modem ready"));
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
