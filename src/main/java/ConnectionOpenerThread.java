import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/**
 * Opens the SMS server connection on the receiver's port and registers the listener on it, so the
 * receiver's constructor does not wait for the connection.
 */
final class ConnectionOpenerThread extends Thread {

	private final SmsReceiver receiver;
	private final MessageListener listener;

	ConnectionOpenerThread(SmsReceiver receiver, MessageListener listener) {
		this.receiver = receiver;
		this.listener = listener;
	}

	public final void run() {
		try {
			receiver.connection = (MessageConnection) Connector.open("sms://:" + receiver.port);
			receiver.connection.setMessageListener(listener);
			receiver.listening = true;
		} catch (Exception e) {
			receiver.commonLibrary.reportExceptionQuietly(e);
		}
	}
}
