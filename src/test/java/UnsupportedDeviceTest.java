/*
 * Starts the suite with an empty SMS centre property and a modem started by Phone.startModem, then
 * picks English and expects the setup form instead of the menus. Set SMSC leads through the
 * Bluetooth device search to the modem, which must receive AT+CSCA with the number. The form then
 * shows again, and Exit must end at MicroEmulator's launcher.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** A phone reporting an empty SMS centre number gets the SMSC setup form instead of the menus. */
public class UnsupportedDeviceTest {

	@Test
	public void theSetupFormLeadsToTheBluetoothSetting() throws Exception {
		System.setProperty("wireless.messaging.sms.smsc", "");
		Phone.startModem();
		Phone.start("STCServices");
		Phone.select(Phone.<List>waitForTitle("STCServices"), "English");
		Form setup = Phone.waitFor("the setup form", d -> Phone.text(d).contains("SMS service centre number of your phone is empty"));
		assertTrue(Phone.text(setup).contains("Set it in your phone's message settings"));

		Phone.press(setup, "Set SMSC");
		List devices = BluetoothSmscTest.searchFromPreface(Phone.waitForTitle("Set SMSC via Bluetooth"));
		Phone.press(devices, "Select");
		Alert done = Phone.waitForAlert("The SMS service centre number has been set.");
		BluetoothSmscTest.waitForModem("AT+CSCA=\"+966505031999\",145");
		Phone.dismiss(done);
		Phone.until("the setup form", () -> Phone.current() == setup);
		Phone.press(setup, "Exit");
		Phone.until("the app to close", () -> Phone.midlet() instanceof org.microemu.app.launcher.Launcher);
	}
}
