/*
 * Exercises the SMS work of STCServices against the emulated SMS network that Phone reads and
 * feeds. It covers leaf items that send text, sending the app link to a number, and the scheduled
 * latest-version query with its retry. It also covers gateway messages that bring the update
 * prompt and the ticker. Each test starts an activated app in English. A restart hands back a new
 * STCServices instance, so settings are read from the one returned. Sent messages are read as
 * "number: text" strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import org.junit.Before;
import org.junit.Test;

/** STCServices' SMS jobs through the SMS network stand-in. */
public class SmsJobsTest {

	STCServices app;
	List main;

	@Before
	public void startActivatedInEnglish() throws Exception {
		app = Phone.startServicesInEnglish();
		main = (List) Phone.current();
	}

	List aljawal() {
		Phone.select(main, "ALJAWAL");
		return Phone.waitForTitle("ALJAWAL");
	}

	/**
	 * Matches by title and type rather than by object, since a restart builds a new list.
	 */
	static List waitForMain() {
		return Phone.waitFor("the main list", d -> d instanceof List && d.getTitle().equals("STC Services"));
	}

	@Test
	public void anSmsLeafSendsItsTextToItsLabelsNumberWithOrWithoutPreview() throws Exception {
		List aljawal = aljawal();
		Phone.select(aljawal, "Balance enquiry");
		// The leaf's text goes to the number its label names, and the sent alert shows before the
		// list returns.
		assertEquals(Arrays.asList("900: BAL"), Phone.waitForSent(1));
		Phone.waitForAlert("Your message has been sent.");
		Phone.waitFor("the list again", d -> d == aljawal);

		// Another screen takes the place of the next sent alert: the send still comes to its end.
		Phone.select(aljawal, "Balance enquiry");
		Phone.waitForAlert("Your message has been sent.");
		Display.getDisplay(app).setCurrent(main);
		// The messenger's running flag, not the current screen, is what tells that the send is
		// over.
		Phone.until("the end of the send", () -> !app.messenger.isRunning());

		Phone.press(main, "Settings");
		Form settings = Phone.waitForTitle("Settings");
		((ChoiceGroup) settings.get(0)).setSelectedIndex(1, true);
		Phone.press(settings, "Back");
		Phone.select(aljawal(), "Balance enquiry");
		Form preview = Phone.waitForTitle("SMS to be sent");
		// With preview on, the form shows recipient and text. Back sends nothing, so after the
		// later Send the total is three.
		assertEquals("To: 900\n BAL\n", Phone.text(preview));
		Phone.press(preview, "Back");
		Phone.waitFor("the list again", d -> d == aljawal);
		Phone.select(aljawal, "Balance enquiry");
		Phone.press(Phone.waitForTitle("SMS to be sent"), "Send");
		assertEquals(3, Phone.waitForSent(3).size());
	}

	@Test
	public void theAppIsSentToATenDigitNumber() throws Exception {
		Phone.press(main, "Send App");
		Form form = Phone.waitForTitle("Send App");
		TextField number = (TextField) form.get(1);
		number.setString("050123456");
		Phone.press(form, "OK");
		// Nine digits are refused with an alert. The ten-digit 05 number passes, and a second Send
		// App form asks for confirmation.
		Phone.waitForAlert("Please enter a valid mobile number.");
		number.setString("0501234567");
		Phone.press(form, "OK");
		Form confirm = Phone.waitFor("the confirmation", d -> d != form && d instanceof Form && "Send App".equals(d.getTitle()));
		Phone.press(confirm, "OK");
		assertEquals(Arrays.asList("0501234567: Get the STC Services application from:\n"
			+ "http://wap.devstudio.example/STCServices.jad"), Phone.waitForSent(1));
		Phone.waitFor("the main list", d -> d == main);
	}

	@Test
	public void aDueVersionQueryIsSentQuietlyAndAFailedOneOffersARetry() throws Exception {
		// A query date one second in the past makes the next start ask.
		app.getAppSettings().setDateToSendLatestVerQuery(System.currentTimeMillis() - 1000);
		STCServices next = (STCServices) Phone.restart();
		Form query = Phone.waitFor("the query prompt", d -> Phone.text(d).contains("ask for its latest version"));
		Phone.press(query, "Cancel");
		waitForMain();

		// Cancel left the date due, so the prompt comes again at this start.
		next = (STCServices) Phone.restart();
		query = Phone.waitFor("the query prompt", d -> Phone.text(d).contains("ask for its latest version"));
		// A network that cannot take the message: the out folder cannot be made.
		File out = new File(Phone.SMS_DIR, "out");
		Phone.clearSent();
		out.delete();
		// A plain file named out blocks the folder. It is removed before Yes so that the retry
		// gets through.
		out.createNewFile();
		Phone.press(query, "OK");
		Form retry = Phone.waitFor("the failure", d -> Phone.text(d).contains("Asking for the latest version failed"));
		out.delete();
		Phone.press(retry, "Yes");
		assertEquals(Arrays.asList("907: 9999 010000000"), Phone.waitForSent(1));
		AppPreferences settings = next.getAppSettings();
		// After a successful query the next date moves about 15 days on; 1,295,000,000 ms is just
		// under 15 days.
		Phone.until("the next query date", () -> settings.getDateToSendLatestVerQuery() > System.currentTimeMillis() + 1295000000L);
		Phone.sleep(300);
		// No alert follows the successful query, which is what quietly means here.
		assertTrue("no alerts", !(Phone.current() instanceof Alert));
	}

	@Test
	public void gatewayMessagesBringTheNewVersionPromptAndTheTicker() throws Exception {
		Phone.deliver("16510", "+966555000111", "TickerEnText=Not from the gateway");
		Phone.sleep(1500);
		// Ticker text from a sender other than 907 is ignored: after 1.5 seconds the list still
		// has no ticker.
		assertNull(main.getTicker());

		Phone.deliver("16510", "907", "NewVersionAvailable=2.70\nUpdateClientURL=http://wap.devstudio.example/v270.jad");
		Form prompt = Phone.waitFor("the new-version prompt", d -> Phone.text(d).contains("A new version"));
		Phone.press(prompt, "No");
		waitForMain();
		Phone.deliver("16510", "907", "NewVersionAvailable=2.71");
		// A later version message without a URL brings back the same prompt Form. Its Yes opens
		// the URL kept from the earlier message.
		Phone.press(Phone.waitFor("the prompt", d -> d == prompt), "Yes");
		Phone.waitForPlatformRequest("http://wap.devstudio.example/v270.jad");

		Phone.restart();
		// The available new version is remembered, so the prompt also comes at start.
		Phone.press(Phone.waitFor("the prompt at start", d -> Phone.text(d).contains("A new version")), "No");
		List again = waitForMain();
		Phone.deliver("16510", "907", "TickerEnText=Hello\nTickerArText=مرحبا\nTickerValidityPeriod=2");
		Phone.until("the ticker", () -> again.getTicker() != null);
		Ticker ticker = again.getTicker();
		assertEquals("Hello", ticker.getString());
		Phone.select(again, "ALJAWAL");
		// The submenu gets the same Ticker object, and a new text updates it in place.
		assertSame(ticker, Phone.<List>waitForTitle("ALJAWAL").getTicker());
		Phone.deliver("16510", "907", "TickerEnText=Offers today");
		Phone.until("the new text", () -> "Offers today".equals(ticker.getString()));

		// Past its validity the ticker is no longer put up.
		STCServices current = (STCServices) Phone.midlet();
		// Received three days back, longer than the validity of 2 the gateway gave, so at the next
		// start no ticker is set.
		current.getAppSettings().setTickerReceivedDate(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		Phone.restart();
		Phone.press(Phone.waitFor("the prompt at start", d -> Phone.text(d).contains("A new version")), "No");
		assertNull(waitForMain().getTicker());
	}

	@Test
	public void anSmsLinkWithoutRecipientSaysTheNumberIsEmpty() throws Exception {
		Phone.select(aljawal(), "Link without number");
		Form detail = Phone.waitForTitle("Link without number");
		Phone.activate(Phone.item(detail, "Send"));
		Phone.waitForAlert("Destionation number is empty");
		// Nothing reaches the network when the link has no recipient.
		assertTrue(Phone.sent().isEmpty());
	}
}
