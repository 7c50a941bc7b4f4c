/*
 * Stand-in for an SMS message connection (not part of the suite jar), opened by SmsNetworkStub.
 * A client connection (sms://NUMBER) writes each sent message to a file under <sms.dir>/out/. A
 * server connection (sms://:PORT) polls <sms.dir>/in/PORT/ and hands each file dropped there on,
 * in name order, as an incoming text message: the listener is notified and receive() returns it.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.LinkedList;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsConnectionStub implements MessageConnection, Runnable {

	private static int sentCount;

	private final String address;
	private final File inFolder;
	private final LinkedList<Message> incoming = new LinkedList<Message>();
	private MessageListener listener;
	private boolean closed;

	SmsConnectionStub(String url) throws IOException {
		address = url;
		String port = url.startsWith("sms://:") ? url.substring("sms://:".length()) : null;
		if (port == null) {
			inFolder = null;
			return;
		}
		inFolder = new File(smsDir(), "in" + File.separator + port);
		if (!inFolder.isDirectory() && !inFolder.mkdirs()) {
			throw new IOException("cannot create " + inFolder);
		}
		Thread poller = new Thread(this, "sms-in-" + port);
		poller.setDaemon(true);
		poller.start();
	}

	private static File smsDir() {
		return new File(System.getProperty("sms.dir", "sms"));
	}

	public Message newMessage(String type) {
		return newMessage(type, inFolder == null ? address : null);
	}

	public Message newMessage(String type, String to) {
		// Only text messages can be made here. WMA also defines a binary message type, which this
		// stub refuses with IllegalArgumentException.
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("the SMS stand-in carries text messages only");
		}
		return new TextMessageStub(to, null);
	}

	public int numberOfSegments(Message message) {
		// Every call throws in this stub, whereas WMA's numberOfSegments returns the segment
		// count, or 0 for a message that cannot be sent.
		throw new IllegalArgumentException("not offered by the SMS stand-in");
	}

	public void send(Message message) throws IOException {
		if (closed) throw new IOException("connection closed");
		String to = message.getAddress();
		if (to == null || !to.startsWith("sms://") || to.length() == "sms://".length()) {
			throw new IllegalArgumentException("no recipient address");
		}
		String number = to.substring("sms://".length());
		String text = ((TextMessage) message).getPayloadText();
		File out = new File(smsDir(), "out");
		if (!out.isDirectory() && !out.mkdirs()) throw new IOException("cannot create " + out);
		synchronized (SmsConnectionStub.class) {
			sentCount++;
			File file = new File(out, System.currentTimeMillis() + "-" + sentCount + ".txt");
			FileOutputStream stream = new FileOutputStream(file);
			try {
				stream.write((number + "\n" + (text == null ? "" : text)).getBytes("UTF-8"));
			} finally {
				stream.close();
			}
		}
		System.out.println("SMS to " + number + ": " + text);
	}

	public synchronized Message receive() throws IOException {
		while (incoming.isEmpty()) {
			if (closed) throw new InterruptedIOException("connection closed");
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		return incoming.removeFirst();
	}

	public void setMessageListener(MessageListener l) throws IOException {
		if (inFolder == null) throw new IOException("not a server connection");
		listener = l;
	}

	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	/** Polls the in folder and delivers each new file as a message. */
	public void run() {
		while (!closed) {
			File[] files = inFolder.listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (int i = 0; i < files.length; i++) {
					deliver(files[i]);
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void deliver(File file) {
		try {
			FileInputStream stream = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				int n = stream.read(bytes, read, bytes.length - read);
				if (n < 0) break;
				read += n;
			}
			stream.close();
			if (!file.delete()) return;
			String content = new String(bytes, 0, read, "UTF-8");
			int lineEnd = content.indexOf('\n');
			String sender = (lineEnd == -1 ? content : content.substring(0, lineEnd)).trim();
			String text = lineEnd == -1 ? "" : content.substring(lineEnd + 1);
			synchronized (this) {
				incoming.addLast(new TextMessageStub("sms://" + sender, text));
				notifyAll();
			}
			System.out.println("SMS from " + sender + " on " + address + ": " + text);
			MessageListener l = listener;
			if (l != null) l.notifyIncomingMessage(this);
		} catch (IOException e) {
			System.out.println("SMS stand-in could not read " + file + ": " + e);
		}
	}
}
