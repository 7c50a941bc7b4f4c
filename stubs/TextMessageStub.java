/*
 * Stand-in for a text message of the SMS network stand-in (not part of the suite jar).
 */
import java.util.Date;

import javax.wireless.messaging.TextMessage;

public class TextMessageStub implements TextMessage {

	private String address;
	private String text;
	private final Date timestamp = new Date();

	TextMessageStub(String address, String text) {
		this.address = address;
		this.text = text;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getPayloadText() {
		return text;
	}

	public void setPayloadText(String text) {
		this.text = text;
	}
}
