/*
 * Stand-in for the phone's SMS network (not part of the suite jar). Loaded into MicroEmulator with
 * "--impl SmsNetworkStub", it serves the sms:// scheme: a message sent to sms://NUMBER is written
 * as a file under <sms.dir>/out/ (first line the recipient, then the text) and printed; a file
 * dropped into <sms.dir>/in/PORT/ (first line the sender, then the text) arrives at the server
 * connection sms://:PORT as an incoming text message from sms://SENDER. sms.dir is a system
 * property, default "sms". It carries messages only and invents no replies.
 */
import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsNetworkStub extends ConnectorAdapter implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		return new SmsConnectionStub(name);
	}
}
