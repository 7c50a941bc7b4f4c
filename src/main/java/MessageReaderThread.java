import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Reads one waiting message. Only a text message from the gateway's short code counts: its lines
 * of Name=Value are stored as settings, the ticker is refreshed, and a newer version brings up the
 * new-version prompt.
 */
final class MessageReaderThread extends Thread {

	private final SmsReceiver receiver;
	private final MessageConnection connection;

	MessageReaderThread(SmsReceiver receiver, MessageConnection connection) {
		this.receiver = receiver;
		this.connection = connection;
	}

	public final void run() {
		try {
			Message message = connection.receive();
			if (!(message instanceof TextMessage) || message.getAddress() == null
					|| message.getAddress().indexOf(receiver.shortCode) == -1) {
				return;
			}
			String text = ((TextMessage) message).getPayloadText();
			AppPreferences settings = receiver.appSettings;
			boolean tickerChanged = false;
			boolean versionChanged = false;
			int start = 0;
			while (text != null && start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end == -1) end = text.length();
				String line = text.substring(start, end).trim();
				start = end + 1;
				int eq = line.indexOf('=');
				if (eq == -1) continue;
				String name = line.substring(0, eq);
				String value = line.substring(eq + 1);
				if (name.equals("NewVersionAvailable")) {
					settings.setNewVersionAvailable(value);
					versionChanged = true;
				} else if (name.equals("UpdateClientURL")) {
					settings.setUpdateClientUrl(value);
				} else if (name.equals("TickerArText")) {
					settings.setTickerArText(value);
					tickerChanged = true;
				} else if (name.equals("TickerEnText")) {
					settings.setTickerEnText(value);
					tickerChanged = true;
				} else if (name.equals("TickerValidityPeriod")) {
					settings.setTickerValidityPeriod(Integer.parseInt(value));
				}
			}
			if (tickerChanged) {
				settings.setTickerReceivedDate(new Date().getTime());
				receiver.midlet.conveyEvent(0);
			}
			if (versionChanged && receiver.dialogs.isLatestVersion()) {
				// The prompt waits until the result of a running send has left the display.
				while (receiver.smsSender.isResultShowing()) {
					sleep(100);
				}
				receiver.dialogs.goBack();
			}
		} catch (Exception e) {
			receiver.commonLibrary.reportExceptionQuietly(e);
		}
	}
}
