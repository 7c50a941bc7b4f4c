/*
 * Stand-in for the phone's dial-up modem (a device; not part of the suite jar). A program of its
 * own, started before the suite with -Dbluecove.stack=emulator
 * -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistry=true: it hosts BlueCove's
 * emulated Bluetooth air on localhost, is discoverable, and offers a btspp Dial-up Networking
 * service (UUID 0x1103). It answers AT lines ended by CR: AT -> OK; AT+CSCA="number",145 or
 * AT+CSCA="" -> stores the number, OK; AT+CSCA? -> +CSCA: "number",145 and OK; anything else ->
 * ERROR. It prints each command and serves one connection after another. Started with the
 * argument "refuse", it answers ERROR to every command, as a modem that takes no AT commands.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class DialUpModemStub {

	/** Dial-up Networking, 0x1103, in its 128-bit form. */
	static final String DUN_UUID = "0000110300001000800000805F9B34FB";

	private String serviceCentre = "";
	private boolean refuse;

	public static void main(String[] args) throws IOException {
		LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
		StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector
			.open("btspp://localhost:" + DUN_UUID + ";name=Dial-up Networking");
		System.out.println("Modem ready: " + LocalDevice.getLocalDevice().getBluetoothAddress());
		DialUpModemStub modem = new DialUpModemStub();
		modem.refuse = args.length > 0 && args[0].equals("refuse");
		while (true) {
			StreamConnection connection = notifier.acceptAndOpen();
			System.out.println("Modem connected");
			try {
				modem.serve(connection.openInputStream(), connection.openOutputStream());
			} catch (IOException e) {
				System.out.println("Modem connection ended: " + e.getMessage());
			} finally {
				connection.close();
			}
		}
	}

	/** Answers each CR-ended line until the other side closes the stream. */
	void serve(InputStream in, OutputStream out) throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') continue;
			if (c != '\r') {
				line.append((char) c);
				continue;
			}
			String command = line.toString().trim();
			line.setLength(0);
			System.out.println("Modem received: " + command);
			out.write(answer(command).getBytes("UTF-8"));
			out.flush();
		}
	}

	String answer(String command) {
		if (refuse) return "ERROR\r\n";
		if (command.equals("AT")) return "OK\r\n";
		if (command.equals("AT+CSCA?")) return "+CSCA: \"" + serviceCentre + "\",145\r\nOK\r\n";
		if (command.equals("AT+CSCA=\"\"")) {
			serviceCentre = "";
			return "OK\r\n";
		}
		if (command.startsWith("AT+CSCA=\"") && command.endsWith("\",145")) {
			serviceCentre = command.substring("AT+CSCA=\"".length(), command.length() - "\",145".length());
			return "OK\r\n";
		}
		return "ERROR\r\n";
	}
}
