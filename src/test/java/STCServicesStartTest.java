/*
 * Covers the first start on MicroEmulator's default device: the language list, then the activation
 * form, whose OK sends the activation SMS to 907, then the main list. It also checks what a later
 * start skips once activation is stored. Tests watch the sent SMS list and the settings the app
 * writes, and restart the emulated phone to see what persists. Two helpers join list rows into one
 * line and wait for the Launcher, which MicroEmulator shows once the MIDlet has closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.app.launcher.Launcher;

/** Start, language, activation and exit of STCServices on MicroEmulator's default device. */
public class STCServicesStartTest {

	/**
	 * Joins row strings with ", "; an empty list gives an empty string.
	 */
	static String rows(List list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ", ").append(list.getString(i));
		return sb.toString();
	}

	static void waitUntilClosed() {
		Phone.until("the app to close", () -> Phone.midlet() instanceof Launcher);
	}

	@Test
	public void firstStartAsksLanguageActivatesAndTheNextStartGoesStraightToTheMenus() throws Exception {
		STCServices app = (STCServices) Phone.start("STCServices");
		// On a first start the language list, titled with the MIDlet's name, comes before anything
		// else.
		Phone.select(Phone.<List>waitForTitle("STCServices"), "English");

		Form activation = Phone.waitFor("the activation form", d -> d instanceof Form && d.getTitle().equals("STC Services"));
		assertTrue(Phone.text(activation).contains("SMS will be sent to 907"));
		Phone.press(activation, "OK");
		// 9999 01, the version digits of 2.65.00, the en-US locale flag and the English flag.
		assertEquals(Arrays.asList("907: 9999 012650000"), Phone.waitForSent(1));
		Phone.waitForAlert("Your message has been sent.");
		List main = Phone.waitFor("the main list", d -> d instanceof List && d.getTitle().equals("STC Services"));
		assertEquals("ALJAWAL, Internet, ALHATIF, Qitaf, Business services", rows(main));
		// Polled, as the activated version is stored apart from the screen change just awaited.
		Phone.until("the activated version", () -> "2.65".equals(app.getAppSettings().getAppActivatedVersion()));
		long due = app.getAppSettings().getDateToSendLatestVerQuery() - System.currentTimeMillis();
		// 15 days is 1,296,000,000 ms. The lower bound of 1,295,000,000 leaves about 16 minutes
		// for the time between storing the date and this read.
		assertTrue("next query in 15 days", due > 1295000000L && due <= 1296000000L);

		Phone.press(main, "Exit");
		waitUntilClosed();

		Phone.restart();
		main = Phone.waitFor("the main list", d -> d instanceof List && d.getTitle().equals("STC Services"));
		Phone.sleep(500);
		// Half a second later the main list is still current, and the one SMS from the first start
		// is still the only one: no language list, no form and no second activation.
		assertEquals("no language list and no activation form", main, Phone.current());
		assertEquals(1, Phone.sent().size());
	}

	@Test
	public void aNokiaWithoutSlashOrLocaleActivatesAndNoPlatformShowsTheNote() throws Exception {
		Phone.start("STCServices");
		String platform = System.getProperty("microedition.platform");
		try {
			Phone.clearSent();
			List languages = Phone.waitForTitle("STCServices");
			// The properties are changed after start but before the language choice, so the app
			// must read them at activation. A Nokia name with no slash and no locale still yields
			// the same SMS.
			System.setProperty("microedition.platform", "NokiaN73");
			System.clearProperty("microedition.locale");
			Phone.select(languages, "English");
			Phone.press(Phone.waitFor("the activation form", d -> d instanceof Form && d.getTitle().equals("STC Services")), "OK");
			assertEquals(Arrays.asList("907: 9999 012650000"), Phone.waitForSent(1));

			// Another phone in this JVM: its model is detected anew.
			java.lang.reflect.Field model = DeviceModel.class.getDeclaredField("instance");
			model.setAccessible(true);
			// The device model is held in a static field, so it is cleared for the next start to
			// detect the platform again.
			model.set(null, null);
			Phone.start("STCServices");
			languages = Phone.waitForTitle("STCServices");
			System.clearProperty("microedition.platform");
			Phone.select(languages, "English");
			// With no platform property the SIM note comes instead of the form. After it the main
			// list opens without a new SMS.
			Phone.dismiss(Phone.waitForAlert("This application works with STC SIM cards only."));
			Phone.waitFor("the main list", d -> d instanceof List && d.getTitle().equals("STC Services"));
			assertEquals(1, Phone.sent().size());
		} finally {
			// Restores the platform and sets the en-US locale that the other tests' expected
			// activation text depends on.
			System.setProperty("microedition.platform", platform);
			System.setProperty("microedition.locale", "en-US");
		}
	}

	@Test
	public void arabicFirstStartShowsArabicMenusAndExitOnActivationCloses() throws Exception {
		Phone.start("STCServices");
		Phone.clearSent();
		Phone.select(Phone.<List>waitForTitle("STCServices"), "عربي");
		Form activation = Phone.waitFor("the activation form", d -> d instanceof Form && d.getTitle().equals("خدمات الاتصالات"));
		Phone.press(activation, "خروج");
		waitUntilClosed();
		// Exit on the activation form closes the app without sending anything.
		assertEquals(0, Phone.sent().size());

		// Not activated, so the form comes again at the next start, in the language saved.
		Phone.restart();
		activation = Phone.waitFor("the activation form", d -> d instanceof Form && d.getTitle().equals("خدمات الاتصالات"));
		Phone.press(activation, "موافق");
		// Only the last digit differs from the English run; that digit is the language flag.
		assertEquals(Arrays.asList("907: 9999 012650001"), Phone.waitForSent(1));
		List main = Phone.waitFor("the main list", d -> d instanceof List && d.getTitle().equals("خدمات الاتصالات"));
		assertEquals("الجوال, الإنترنت, الهاتف, قطاف, خدمات الأعمال", rows(main));
	}
}
