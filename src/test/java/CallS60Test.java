/*
 * Runs the Call MIDlet on the S60 device descriptor, which lists seven services and has no Call
 * command. A number put into a service's text field is rewritten in place into its dial string.
 * field opens a service, dismisses its help alert and returns the page's first item; expect sets
 * the text and waits for the dial string. Rejected numbers empty the field and bring an alert.
 * After Exit, setting the field again leaves it unchanged, so the watcher that rewrites it has
 * stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.app.launcher.Launcher;

/** The Call MIDlet on the S60 3rd edition FP2 descriptor: seven services and dial strings. */
public class CallS60Test {

	static TextField field(List main, String service) {
		Phone.select(main, service);
		Phone.dismiss(Phone.waitForAlert("For help on " + service));
		Form page = Phone.waitFor("the call page", d -> d instanceof Form && service.equals(d.getTitle()));
		return (TextField) page.get(0);
	}

	static void expect(TextField field, String typed, String dialString) {
		field.setString(typed);
		Phone.until(typed + " to become " + dialString, () -> dialString.equals(field.getString()));
	}

	@Test
	public void numbersPutIntoTheFieldBecomeDialStrings() throws Exception {
		Phone.start("Call", "--device", "org/microemu/device/default/s60.xml");
		Phone.select(Phone.<List>waitForTitle("STCServices"), "English");
		List main = Phone.waitForTitle("Call Services");
		assertEquals("Voice SMS, Budget Control, Collect Call, Call Me, Connect Me, Bill Split, My Local Jawal",
			STCServicesStartTest.rows(main));
		assertFalse("no call command on S60", Phone.text(Phone.current()).contains("Call\n"));

		TextField number = field(main, "Collect Call");
		// +966 is normalised to 0, then wrapped as *199*...#.
		expect(number, "+966501234567", "*199*0501234567#");
		Form page = (Form) Phone.current();
		// A landline number is rejected: the field empties and the mobile-number alert follows.
		expect(number, "0112345678", "");
		Phone.dismiss(Phone.waitForAlert("Please pick a mobile number."));
		// A partial number empties the field and asks for a pick from contacts.
		expect(number, "5", "");
		Phone.dismiss(Phone.waitForAlert("Please pick the number from your contacts."));
		Phone.until("the call page", () -> Phone.current() == page);

		Phone.press(page, "Back");
		expect(field(main, "Call Me"), "0501234567", "*177*0501234567#");
		Phone.press(Phone.current(), "Back");
		expect(field(main, "Connect Me"), "0501234567", "*140*0501234567#");
		Phone.press(Phone.current(), "Back");
		// Budget Control takes a non-Saudi number: the + is dropped, *800 is prefixed, and no # is
		// added.
		expect(field(main, "Budget Control"), "+201234567", "*800201234567");

		Phone.press(Phone.current(), "Back");
		Phone.press(main, "Exit");
		Phone.until("the app to close", () -> Phone.midlet() instanceof Launcher);
		number.setString("0501234567");
		// Gives a running watcher time to rewrite the field before the check.
		Phone.sleep(600);
		assertEquals("the watcher stopped", "0501234567", number.getString());
	}
}
