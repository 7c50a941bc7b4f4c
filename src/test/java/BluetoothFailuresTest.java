/*
 * Checks two failure paths of Set SMSC: Next on the preface before any modem process runs brings
 * the turn-Bluetooth-on alert, and a modem started with "refuse" fails the connection with the
 * refusal as text, dismissing back to the same device list.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Next without Bluetooth, and a modem that answers ERROR. */
public class BluetoothFailuresTest {

	@Test
	public void noBluetoothAsksToTurnItOnAndAnErrorAnswerFailsTheConnection() throws Exception {
		Phone.startServicesInEnglish();
		Phone.press(Phone.current(), "Set SMSC");
		Form preface = Phone.waitForTitle("Set SMSC via Bluetooth");
		Phone.press(preface, "Next");
		Phone.waitForAlert("Please turn Bluetooth on and try again.");

		Phone.startModem("refuse");
		List devices = BluetoothSmscTest.searchFromPreface(preface);
		Phone.press(devices, "Select");
		Alert failed = Phone.waitFor("the failure", d -> d instanceof Alert && "Connection failed".equals(d.getTitle()));
		assertEquals("The phone's modem refused the command.", failed.getString());
		Phone.dismiss(failed);
		Phone.until("the device list", () -> Phone.current() == devices);
	}
}
