/*
 * Drives the Set SMSC flow against a dial-up modem process: Back leaves the preface, Select sets
 * the centre number and Clear SMSC clears it. searchFromPreface is shared with
 * BluetoothFailuresTest. Phone.modemLines holds the modem's output, which names each AT command it
 * received.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Setting and clearing the SMS centre number over Bluetooth, with the modem stand-in running. */
public class BluetoothSmscTest {

	/** From the preface: Next searches, the modem is listed, and Select or Clear SMSC talks to it. */
	static List searchFromPreface(Form preface) {
		Phone.press(preface, "Next");
		// The list is caught while still titled Searching..., before the search-finished alert;
		// its title changes afterwards.
		List devices = Phone.waitFor("the device list", d -> d instanceof List && d.getTitle().equals("Searching..."));
		Alert finished = Phone.waitForAlert("Select your phone from the list.");
		assertEquals("Search finished", finished.getTitle());
		assertEquals("Select your phone", devices.getTitle());
		// Exactly one device is expected: the modem process.
		assertEquals(1, devices.size());
		return devices;
	}

	static void waitForModem(String command) {
		Phone.until("the modem to receive " + command, () -> Phone.modemLines.contains("Modem received: " + command));
	}

	@Test
	public void theSmsCentreIsSetAndClearedThroughTheModem() throws Exception {
		// The modem starts before the app so the search can find it.
		Phone.startModem();
		STCServices app = Phone.startServicesInEnglish();
		List main = (List) Phone.current();

		Phone.press(main, "Set SMSC");
		Form preface = Phone.waitForTitle("Set SMSC via Bluetooth");
		Phone.press(preface, "Back");
		assertSame(main, Phone.waitForTitle("STC Services"));

		Phone.press(main, "Set SMSC");
		List devices = searchFromPreface(Phone.waitForTitle("Set SMSC via Bluetooth"));
		Phone.press(devices, "Select");
		Alert done = Phone.waitForAlert("The SMS service centre number has been set.");
		assertTrue(Phone.modemLines.contains("Modem received: AT"));
		// This is the command the task builds from the SMSCNumber string with type 145.
		waitForModem("AT+CSCA=\"+966505031999\",145");
		Phone.dismiss(done);
		// The success alert leads back to the screen the flow started from.
		Phone.until("the main list", () -> Phone.current() == main);

		Phone.press(main, "Set SMSC");
		devices = searchFromPreface(Phone.waitForTitle("Set SMSC via Bluetooth"));
		Phone.press(devices, "Clear SMSC");
		Phone.waitForAlert("The SMS service centre number has been cleared.");
		waitForModem("AT+CSCA=\"\"");
	}
}
