import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Common utility functions shared by both MIDlets: suite attributes, device checks, strings files,
 * alerts, form items and phone number rules.
 */
public final class UiHelper implements CommandListener {

	private final AppContext app;
	private final Display display;

	/** Method names recorded by pushTrace, shown when an exception is reported. */
	private final Vector trace = new Vector(10);

	public UiHelper(AppContext app) {
		this.app = app;
		display = Display.getDisplay(app.getMideltObj());
	}

	/** Returns the suite's MIDlet-Version attribute. */
	public final String getVersion() {
		return app.getMideltObj().getAppProperty("MIDlet-Version");
	}

	/** True for numeric parts joined by dots, such as "2.65" or "2.65.01". */
	public static boolean isVersionString(String s) {
		if (s == null || s.length() == 0) return false;
		boolean partHasDigit = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '.') {
				if (!partHasDigit) return false;
				partHasDigit = false;
			} else if (c >= '0' && c <= '9') {
				partHasDigit = true;
			} else {
				return false;
			}
		}
		return partHasDigit;
	}

	/**
	 * Returns 1 when a is newer than b, 0 when equal and -1 when older. Parts are compared as
	 * numbers, and a missing part counts as 0.
	 */
	public static int compareVersions(String a, String b) {
		int ia = 0, ib = 0;
		while (ia < a.length() || ib < b.length()) {
			int ea = a.indexOf('.', ia);
			if (ea == -1) ea = a.length();
			int eb = b.indexOf('.', ib);
			if (eb == -1) eb = b.length();
			long pa = ia < ea ? Long.parseLong(a.substring(ia, ea)) : 0;
			long pb = ib < eb ? Long.parseLong(b.substring(ib, eb)) : 0;
			if (pa != pb) return pa > pb ? 1 : -1;
			ia = ea + 1;
			ib = eb + 1;
		}
		return 0;
	}

	/** True when the suite attributes name, vendor and version are all present. */
	public final boolean isValidInstall() {
		return app.getMideltObj().getAppProperty("MIDlet-Name") != null
			&& app.getMideltObj().getAppProperty("MIDlet-Vendor") != null
			&& app.getMideltObj().getAppProperty("MIDlet-Version") != null;
	}

	/**
	 * True when the platform is missing or is one of the emulators that DeviceModel and SmsSender
	 * name ("j2me", Sun's wireless toolkit). MicroEmulator, which hosts the suite as a phone, counts
	 * as a phone.
	 */
	public static boolean isEmulator() {
		String platform = System.getProperty("microedition.platform");
		return platform == null || platform.length() == 0 || platform.equals("j2me")
			|| platform.equals("SunMicrosystems_wtk");
	}

	/** True when the device reports an empty SMS service centre number. */
	public static boolean isUnsupportedDevice() {
		String smsc = System.getProperty("wireless.messaging.sms.smsc");
		return smsc != null && smsc.length() == 0;
	}

	/**
	 * Reads Key=Value lines of the UTF-8 resource at path into table. A literal \n in a value is
	 * a line break. Returns false when the resource is missing or unreadable.
	 */
	public final boolean loadStrings(String path, Hashtable table) {
		if (!path.startsWith("/")) path = "/" + path;
		try {
			InputStream in = getClass().getResourceAsStream(path);
			if (in == null) return false;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int read;
			while ((read = in.read(buffer)) != -1) bytes.write(buffer, 0, read);
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end == -1) end = text.length();
				String line = text.substring(start, end);
				start = end + 1;
				if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
				int eq = line.indexOf('=');
				if (line.trim().length() == 0 || eq == -1) continue;
				table.put(line.substring(0, eq), replace(line.substring(eq + 1), "\\n", "\n"));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String replace(String s, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0, found;
		while ((found = s.indexOf(from, start)) != -1) {
			sb.append(s.substring(start, found)).append(to);
			start = found + from.length();
		}
		return sb.append(s.substring(start)).toString();
	}

	/** Shows an alert over the current screen and returns to it afterwards. */
	public final void showAlert(String title, String text) {
		showAlertOn(title, text, AlertType.INFO, Alert.FOREVER, display.getCurrent());
	}

	/** Shows an alert, then next. */
	public final void showAlertOn(String title, String text, AlertType type, int timeout, Displayable next) {
		Alert alert = new Alert(title, text, null, type);
		alert.setTimeout(timeout);
		if (next == null || next instanceof Alert) {
			display.setCurrent(alert);
		} else {
			display.setCurrent(alert, next);
		}
	}

	/**
	 * Shows an alert. When closeAfter is true, dismissing it closes the app; otherwise it returns to
	 * the current screen.
	 */
	public final void showAlertWithType(String title, String text, AlertType type, int timeout, boolean closeAfter) {
		if (!closeAfter) {
			showAlertOn(title, text, type, timeout, display.getCurrent());
			return;
		}
		Alert alert = new Alert(title, text, null, type);
		alert.setTimeout(timeout);
		alert.setCommandListener(this);
		display.setCurrent(alert);
	}

	public final void showErrorAlert(String title, String text, boolean closeAfter) {
		showAlertWithType(title, text, AlertType.ERROR, Alert.FOREVER, closeAfter);
	}

	/** Dismissing an alert shown with closeAfter closes the app. */
	public final void commandAction(Command c, Displayable d) {
		app.closeApp();
	}

	public final void pushTrace(String name) {
		trace.addElement(name);
	}

	/** Shows an error alert naming the exception and the recorded trace, and prints it. */
	public final void reportException(Exception e) {
		reportExceptionQuietly(e);
		showErrorAlert("Error", e.toString() + "\n" + trace.toString(), false);
	}

	public final void reportExceptionQuietly(Exception e) {
		System.out.println(e.toString() + " " + trace.toString());
		e.printStackTrace();
	}

	/**
	 * Appends the text as an item on its own line. On the devices offering the Arabic text colour
	 * setting, Arabic text is drawn into an image in that colour.
	 */
	public final void appendItem(String label, String text, Form form) {
		DeviceModel model = app.getDeviceModel();
		if (text != null && text.length() > 0 && app.isArabicLangSelected() && model != null
				&& (model.isNokiaS60Other || model.isS60v32 || model.isS60v50)) {
			ImageItem item = new ImageItem(label, drawText(text, form.getWidth(), app.getAppSettings().getArabicTextImageColor()),
				Item.LAYOUT_RIGHT | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, text);
			form.append(item);
			return;
		}
		StringItem item = new StringItem(label, text);
		item.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
		form.append(item);
	}

	/** Draws text, wrapped to width, on a transparent background in the ARGB colour given. */
	private static Image drawText(String text, int width, int argb) {
		Font font = Font.getDefaultFont();
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int lastSpace = -1;
			while (end < text.length() && text.charAt(end) != '\n'
					&& font.substringWidth(text, start, end - start + 1) <= width) {
				if (text.charAt(end) == ' ') lastSpace = end;
				end++;
			}
			if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) end = lastSpace;
			if (end == start) end++;
			lines.addElement(text.substring(start, end));
			start = (end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ')) ? end + 1 : end;
		}
		int height = Math.max(1, lines.size()) * font.getHeight();
		Image canvas = Image.createImage(width, height);
		Graphics g = canvas.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		g.setColor(0x000000);
		g.setFont(font);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), width, i * font.getHeight(), Graphics.TOP | Graphics.RIGHT);
		}
		// The darkness of each drawn pixel becomes its opacity in the chosen colour.
		int[] pixels = new int[width * height];
		canvas.getRGB(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int alpha = 255 - (pixels[i] & 0xFF);
			pixels[i] = (alpha << 24) | (argb & 0xFFFFFF);
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	/** Appends a StringItem on its own line, as a hyperlink when asked, and returns it. */
	public final StringItem addTextItem(String label, String text, Form form, boolean hyperlink) {
		StringItem item = new StringItem(label, text, hyperlink ? Item.HYPERLINK : Item.PLAIN);
		item.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
		form.append(item);
		return item;
	}

	public final void appendField(TextField field, Form form) {
		field.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
		form.append(field);
	}

	/** Turns Arabic-Indic digits into 0 to 9 and keeps every other character. */
	public static String arabicToWesternDigits(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
			else if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Western digits, without spaces and dashes; +966X, 00966X and 966X become 0X. Anything else
	 * comes back cleaned only.
	 */
	public static String normalizeSaudiNumber(String n) {
		String s = removeDashes(removeDashes(arabicToWesternDigits(n), ' '), '-');
		if (s.startsWith("+966") && s.length() > 4) return "0" + s.substring(4);
		if (s.startsWith("00966") && s.length() > 5) return "0" + s.substring(5);
		if (s.startsWith("966") && s.length() > 3) return "0" + s.substring(3);
		return s;
	}

	/** After normalising: 05 and 8 more digits. */
	public final boolean isValidFullMobile(String n) {
		String s = normalizeSaudiNumber(n);
		return s.length() == 10 && s.startsWith("05") && isDigits(s);
	}

	/** A full mobile number, or 5 and 8 more digits. */
	public final boolean isValidMobile(String n) {
		String s = normalizeSaudiNumber(n);
		return isValidFullMobile(s) || (s.length() == 9 && s.startsWith("5") && isDigits(s));
	}

	/** + or 00, then 7 to 15 digits and nothing else. */
	public static boolean isInternationalNumber(String n) {
		String digits;
		if (n.startsWith("+")) digits = n.substring(1);
		else if (n.startsWith("00")) digits = n.substring(2);
		else return false;
		return digits.length() >= 7 && digits.length() <= 15 && isDigits(digits);
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') return false;
		}
		return true;
	}

	public static String removeDashes(String s, char c) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c) sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	public static byte[] concatBytes(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
