/*
 * Tests the Call MIDlet on MicroEmulator's default device: four services with icons, the language
 * kept across starts, dial strings sent as tel: platform requests, help menus, changing language
 * and About. startInEnglish picks English on the language list; openService opens a service and,
 * when hint is true, dismisses its help alert; call types a number and triggers the Call item's
 * default command through Phone.activate. Dial URLs are picked up from MicroEmulator's messages
 * into Phone.platformRequests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.app.launcher.Launcher;

/** The Call MIDlet on MicroEmulator's default device. */
public class CallTest {

	static List startInEnglish() throws Exception {
		Phone.start("Call");
		Phone.select(Phone.<List>waitForTitle("STCServices"), "English");
		return Phone.waitForTitle("Call Services");
	}

	/** Opens a service's call page, dismissing the help hint that comes the first time. */
	static Form openService(List main, String service, boolean hint) {
		Phone.select(main, service);
		if (hint) Phone.dismiss(Phone.waitForAlert("For help on " + service + " choose Help from the menu."));
		return Phone.waitFor("the call page", d -> d instanceof Form && service.equals(d.getTitle()));
	}

	static void call(Form page, String number) {
		((TextField) page.get(0)).setString(number);
		Phone.activate(Phone.item(page, "Call"));
	}

	@Test
	public void firstStartListsFourServicesAndTheNextStartKeepsTheLanguage() throws Exception {
		List main = startInEnglish();
		assertEquals(4, main.size());
		assertEquals("Voice SMS, Budget Control, Bill Split, My Local Jawal", STCServicesStartTest.rows(main));
		// Each service row carries an icon.
		for (int i = 0; i < 4; i++) assertNotNull(main.getImage(i));
		Phone.press(main, "Exit");
		Phone.until("the app to close", () -> Phone.midlet() instanceof Launcher);
		// restart keeps the record stores, so the saved language skips the language list and the
		// main list comes up directly.
		Phone.restart();
		assertEquals(4, Phone.<List>waitForTitle("Call Services").size());

		// A new start through Headless shows the language list again, and Exit there closes the
		// app without a choice.
		Phone.start("Call");
		Phone.press(Phone.waitForTitle("STCServices"), "Exit");
		Phone.until("the app to close", () -> Phone.midlet() instanceof Launcher);
	}

	@Test
	public void servicesDialTheirPrefixWithTheNormalisedNumber() throws Exception {
		List main = startInEnglish();
		Form page = openService(main, "Voice SMS", true);
		// An empty number is rejected with the same alert as a landline.
		call(page, "");
		Phone.waitForAlert("Please pick a mobile number.");
		call(page, "0112345678");
		Phone.waitForAlert("Please pick a mobile number.");
		// Spaces and +966 are removed, giving 0501234567 behind the *7 prefix.
		call(page, "+966 50 123 4567");
		assertEquals("tel:*70501234567", Phone.waitForPlatformRequest("tel:*7"));

		Phone.press(page, "Back");
		page = openService(main, "Budget Control", true);
		call(page, "0112345678");
		// Budget Control accepts a landline: 0112345678 goes out as *80112345678.
		assertEquals("tel:*80112345678", Phone.waitForPlatformRequest("tel:*8"));
		Phone.press(page, "Back");
		call(openService(main, "Bill Split", true), "0501234567");
		assertEquals("tel:*50501234567", Phone.waitForPlatformRequest("tel:*5"));
		Phone.press(page, "Back");
		// 00966501234567 becomes 0501234567 behind *1.
		call(openService(main, "My Local Jawal", true), "00966501234567");
		assertEquals("tel:*10501234567", Phone.waitForPlatformRequest("tel:*1"));

		// The hint comes once per service.
		Phone.press(page, "Back");
		// The second visit to Voice SMS shows no hint alert, so openService is told not to wait
		// for one.
		openService(main, "Voice SMS", false);
		Phone.sleep(800);
		// After 800 ms the same Form object is still current, so no hint alert arrived.
		assertSame(page, Phone.current());
	}

	@Test
	public void helpMenusOpenFromTheCallPageAndLeadBack() throws Exception {
		List main = startInEnglish();
		Form page = openService(main, "Bill Split", true);
		Phone.press(page, "Help");
		List help = Phone.waitFor("the help menu", d -> d instanceof List && "Bill Split".equals(d.getTitle()));
		assertEquals("About Bill Split, How to use, Questions", STCServicesStartTest.rows(help));
		// Row 2 is Questions; Select is pressed on it through the list's listener.
		help.setSelectedIndex(2, true);
		Phone.press(help, "Select");
		List questions = Phone.waitForTitle("Questions");
		// The questions list opens with its first row selected.
		assertEquals(0, questions.getSelectedIndex());
		Phone.select(questions, "Who can use it?");
		Form answer = Phone.waitForTitle("Who can use it?");
		// Phone.text ends each item with a newline.
		assertEquals("Every mobile customer.\n", Phone.text(answer));
		Phone.press(answer, "Back");
		assertSame(questions, Phone.waitForTitle("Questions"));
		Phone.press(questions, "Back");
		assertSame(help, Phone.waitForTitle("Bill Split"));
		Phone.press(help, "Back");
		Phone.until("the call page", () -> Phone.current() == page);
	}

	@Test
	public void changingTheLanguageClosesTheAppAndTheNextStartUsesIt() throws Exception {
		List main = startInEnglish();
		Phone.press(main, "Change language");
		// Picks the Arabic row of the language list.
		Phone.select(Phone.<List>waitForTitle("Change language"), "عربي");
		Alert changed = Phone.waitForAlert("The language has been changed.");
		Phone.dismiss(changed);
		Phone.until("the app to close", () -> Phone.midlet() instanceof Launcher);
		Phone.restart();
		// After the restart the main list has its Arabic title and rows, with no language list
		// first.
		assertEquals("الرسالة الصوتية", Phone.<List>waitForTitle("خدمات الاتصال").getString(0));
	}

	@Test
	public void aboutAndExit() throws Exception {
		List main = startInEnglish();
		Phone.press(main, "About");
		Form about = Phone.waitForTitle("About");
		assertTrue(Phone.text(about).contains("STCServices v2.65"));
		Phone.activate(Phone.item(about, "Check for a new version"));
		// Check for a new version brings up a prompt; No returns to About.
		Phone.press(Phone.waitFor("the prompt", d -> Phone.text(d).contains("A new version")), "No");
		Phone.until("About again", () -> Phone.current() == about);
		Phone.press(about, "Back");
		Phone.until("the main list", () -> Phone.current() == main);
		Phone.press(main, "Exit");
		Phone.until("the app to close", () -> Phone.midlet() instanceof Launcher);
	}
}
