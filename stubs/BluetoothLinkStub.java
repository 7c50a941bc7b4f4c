/*
 * Stand-in for the phone's Bluetooth link (not part of the suite jar). Loaded into MicroEmulator
 * with "--impl BluetoothLinkStub", it serves the btspp:// scheme by handing each connection on to
 * BlueCove's connector. Run the JVM with -Dbluecove.stack=emulator
 * -Dbluecove.emu.rmiRegistryHost=localhost so BlueCove reaches the emulated air that the modem
 * stand-in (DialUpModemStub) hosts.
 */
import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

import com.intel.bluetooth.MicroeditionConnector;

public class BluetoothLinkStub extends ConnectorAdapter implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("btspp", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		return MicroeditionConnector.open(name, mode, timeouts);
	}
}
