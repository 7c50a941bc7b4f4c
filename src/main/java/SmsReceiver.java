import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/** Implementation of the SMS Receiver.
 */
public final class SmsReceiver implements MessageListener {

	String port = "16510";
	String shortCode= "907";
	boolean listening = false;

	UiHelper commonLibrary;
	AppPreferences appSettings;
	SmsSender smsSender;
	AppContext midlet;
	Display display;
	ActivationController dialogs;

	MessageConnection connection;

	/** Creates a new SmsReceiver Listener implementation. */
	public SmsReceiver(AppContext midlet, SmsSender smsSender, ActivationController dialogs) {
		
		this.midlet = midlet;
		commonLibrary = midlet.getCommonLibraryObj();
		appSettings = midlet.getAppSettings();
		this.smsSender = smsSender;
		display = Display.getDisplay(midlet.getMideltObj());
		this.dialogs = dialogs;
		
		if (connection == null) {
			
			// Work on the connection is handed to a separate thread, so the constructor returns
			// without waiting for it.
			final Thread smsReceiverThread  = new ConnectionOpenerThread(this, this);
			smsReceiverThread.start();
			
		}
	}

	/** Notification method that an incoming message has arrived on the connection.
	 * @param incomingConnection the connection with the waiting message(s) 
	 */		
	public final void notifyIncomingMessage(MessageConnection incomingConnection) {

		/* Vibrate the phone to inform the user of the received SMS! */
		display.vibrate(1500);

		// Reading runs on a new thread so this callback returns at once; every notification starts
		// its own reader thread.
		final Thread receiverThread = new MessageReaderThread(this, incomingConnection);
		receiverThread.start();

	}

	final String lookupValue(String key) {
		return midlet.getValue(key);
	}
	
}
