/*
 * Opens a stream connection to the modem at the screen's connectionUrl on its own thread, sends
 * "AT" and then an AT+CSCA command that sets or clears the SMS service centre number, and shows
 * the result as an alert. The opened streams are stored on the BluetoothSearchScreen before its
 * writeLine and readResponse calls. Success returns to previousScreen and any exception returns to
 * deviceList; both paths close everything and reset clearRequested first.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Connects to the phone's dial-up modem found by the service search and sets, or clears, its SMS
 * service centre number with AT commands.
 */
final class ServiceConnectTask extends Thread {

	private final BluetoothSearchScreen screen;

	ServiceConnectTask(BluetoothSearchScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		StreamConnection connection = null;
		// Read once, because close resets screen.clearRequested before the alert text is chosen.
		boolean clear = screen.clearRequested;
		try {
			screen.showMessage(null, screen.translate("Connecting") + " " + screen.serviceName + "...");
			connection = (StreamConnection) Connector.open(screen.connectionUrl);
			screen.outStream = connection.openOutputStream();
			screen.inStream = connection.openInputStream();

			screen.writeLine("AT");
			screen.readResponse();
			if (clear) {
				// An empty number in AT+CSCA clears the centre number.
				screen.writeLine("AT+CSCA=\"\"");
			} else {
				// 145 is the GSM type-of-address for an international number written with a
				// leading +.
				screen.writeLine("AT+CSCA=\"" + screen.translate("SMSCNumber") + "\",145");
			}
			screen.readResponse();
			close(connection);
			screen.commonLib.showAlertOn(screen.translate("SuccessTitle"), screen.translate(clear ? "SMSCCleared" : "SMSCSet"),
				AlertType.CONFIRMATION, Alert.FOREVER, screen.previousScreen);
		} catch (Exception e) {
			close(connection);
			// readResponse names its failure by a string key; other failures carry their own message.
			String reason = e.getMessage();
			String text = (reason == null) ? null : screen.translate(reason);
			// A message that translates to null or to the KeyNotFound text is shown as it is.
			if (text == null || text.equals(screen.translate("KeyNotFound"))) text = reason;
			screen.commonLib.showAlertOn(screen.translate("ConnFailed"), text, AlertType.ERROR, Alert.FOREVER,
				screen.deviceList);
		}
	}

	private void close(StreamConnection connection) {
		screen.clearRequested = false;
		try {
			if (screen.outStream != null) screen.outStream.close();
			if (screen.inStream != null) screen.inStream.close();
			// Close failures are ignored so the fields below are always reset.
			if (connection != null) connection.close();
		} catch (Exception e) {
		}
		screen.outStream = null;
		screen.inStream = null;
	}
}
