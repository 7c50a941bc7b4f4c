/*
 * Drives the running MIDlet through its service request forms with the Phone helper. For each
 * form, a bad input must bring the form's own alert while Phone.sent() keeps its size, and a good
 * input must add exactly the expected message. The setup method keeps the start list in main, and
 * each test walks down from it with menu and form. fill types values into text fields by position.
 * refused, sent and back press a command and wait for the expected screen to be current before the
 * next step runs, so the helpers must be called in the order the screens appear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** The service request forms behind the $SF menu items, with a bad and a good input each. */
public class SpecialFunctionsTest {

	/**
	 * Start list, read once the app has started; every test begins its menu walk here.
	 */
	javax.microedition.lcdui.List main;

	@Before
	public void startActivatedInEnglish() throws Exception {
		Phone.startServicesInEnglish();
		// The cast assumes the first screen is a List; any other screen fails every test here with
		// ClassCastException.
		main = (javax.microedition.lcdui.List) Phone.current();
	}

	javax.microedition.lcdui.List menu(javax.microedition.lcdui.List list, String row) {
		Phone.select(list, row);
		// Only a submenu whose title equals its row text can be reached this way.
		return Phone.waitFor(row, d -> d instanceof javax.microedition.lcdui.List && row.equals(d.getTitle()));
	}

	static Form form(javax.microedition.lcdui.List list, String row, String title) {
		Phone.select(list, row);
		// The title is passed apart from the row because some forms carry another title, e.g. the
		// row "International transfer" opens "Transfer credit".
		return Phone.waitFor(title, d -> d instanceof Form && title.equals(d.getTitle()));
	}

	/** Fills the text fields of the form in order; null leaves one as it is. */
	static void fill(Form form, String... values) {
		// next counts only text fields, so ChoiceGroups and other items are skipped. Extra values
		// are ignored, and fewer values leave the later fields untouched.
		int next = 0;
		for (int i = 0; i < form.size() && next < values.length; i++) {
			Item item = form.get(i);
			if (item instanceof TextField) {
				// A null still uses up a field, so the text typed there by an earlier call stays.
				if (values[next] != null) ((TextField) item).setString(values[next]);
				next++;
			}
		}
	}

	/** OK with a bad input: the form's own alert, and nothing sent. */
	static void refused(Form form, String alert, String... values) {
		// Counted before filling, so the equality at the end shows that OK added nothing.
		int before = Phone.sent().size();
		fill(form, values);
		Phone.press(form, "OK");
		Phone.dismiss(Phone.waitForAlert(alert));
		Phone.until("the form", () -> Phone.current() == form);
		assertEquals(before, Phone.sent().size());
	}

	/** OK with a good input: the request reaches the network, then the form shows again. */
	static void sent(Form form, String message, String... values) {
		sent(form, form, message, values);
	}

	static void sent(Form form, javax.microedition.lcdui.Displayable next, String message, String... values) {
		// The expected size after this send: with 2 messages already recorded, count is 3 and the
		// new one is sent.get(2).
		int count = Phone.sent().size() + 1;
		fill(form, values);
		Phone.press(form, "OK");
		List<String> sent = Phone.waitForSent(count);
		assertEquals(message, sent.get(count - 1));
		Phone.dismiss(Phone.waitForAlert("Your message has been sent."));
		// next differs from form where the app returns to another screen, as the Sawa transfer
		// returns to its list.
		Phone.until("the screen after sending", () -> Phone.current() == next);
	}

	static void back(Form form, String command, javax.microedition.lcdui.List list) {
		Phone.press(form, command);
		Phone.until("the list", () -> Phone.current() == list);
	}

	@Test
	public void sawaFormsSendTo1500() throws Exception {
		javax.microedition.lcdui.List sawa = menu(menu(main, "ALJAWAL"), "Sawa");
		Form charge = form(sawa, "Recharge card", "Recharge card");
		// MicroEmulator takes no NUMERIC text beyond an int, so a full card number cannot be typed here.
		refused(charge, "The card number is too short.", "123456789");
		back(charge, "Cancel", sawa);
		// Checks the field of the same form object kept in charge, so Cancel must empty it in
		// place.
		assertEquals("cleared on Cancel", "", ((TextField) charge.get(0)).getString());

		Form transfer = form(sawa, "Transfer amount", "Transfer amount");
		refused(transfer, "Please enter a valid mobile number.", "12345", "50");
		// The number is valid here, so only the amount 5 (outside 10 to 100) is refused.
		refused(transfer, "The amount must be between 10 and 100.", "0501234567", "5");
		// The Sawa requests return to the list they were opened from.
		sent(transfer, sawa, "1500: *133*0501234567*100*#", "+966501234567", "100");
	}

	@Test
	public void ringToneAndFriendsFormsSendToTheirLabels() throws Exception {
		javax.microedition.lcdui.List aljawal = menu(main, "ALJAWAL");
		javax.microedition.lcdui.List sada = menu(aljawal, "Sada tones");
		Form ring = form(sada, "Subscribe to a tone", "Subscribe to a tone");
		// An empty code brings an alert titled with the field name.
		refused(ring, "Ring tone code", "");
		// The Arabic-Indic digits one, two and three arrive as "123".
		sent(ring, "818: 1 123", "\u0661\u0662\u0663");
		back(ring, "Back", sada);
		// This form sends at once and needs no Back, as it stays current after sending.
		sent(form(sada, "Subscribe (code only)", "Subscribe (code only)"), "818: 1*55", "55");

		Form assign = form(sada, "Tone for a number", "Tone for a number");
		refused(assign, "Please enter a valid mobile number.", "12", "011234567");
		sent(assign, "818: 4 12 0501234567", "12", "+966501234567");
		back(assign, "Back", sada);
		// No values are typed, yet the message carries 12 and 0501234567, as entered in the
		// previous form.
		sent(form(sada, "Tone for a number (joined)", "Tone for a number (joined)"), "818: 4*12 0501234567");
		Phone.press(Phone.current(), "Back");

		// Leaves Sada tones for the ALJAWAL list, where the next menu call selects its row.
		Phone.press(sada, "Back");
		javax.microedition.lcdui.List friends = menu(aljawal, "Friends and family");
		Form change = form(friends, "Change a number", "Change a number");
		refused(change, "Please fill in both numbers.", "0501111111", "");
		// The first number stays as typed by the refused call above; only the second is filled.
		sent(change, "902: FFC 0501111111 0502222222", null, "0502222222");
		back(change, "Back", friends);
		Form all = form(friends, "Set all numbers", "Set all numbers");
		refused(all, "Please enter at least one number.");
		// The empty middle field is left out of the message.
		sent(all, "902: FFS 0501111111 0503333333", "0501111111", "", "0503333333");
	}

	@Test
	public void faxAndInternationalTransferForms() throws Exception {
		javax.microedition.lcdui.List aljawal = menu(main, "ALJAWAL");
		Form fax = form(aljawal, "Bill via fax", "Bill via fax");
		assertTrue(Phone.text(fax).contains("Your bill will be sent to this fax number."));
		// Seven digits are too short, and the next input has nine digits but no leading 0.
		refused(fax, "The landline number is too short.", "0112345");
		refused(fax, "The landline number must start with 0.", "112345678");
		// +96611234567 is sent as 011234567.
		sent(fax, "902: BF 011234567", "+96611234567");
		back(fax, "Back", aljawal);

		Form transfer = form(aljawal, "International transfer", "Transfer credit");
		assertTrue(Phone.text(transfer).contains("Transfers credit to a mobile in Egypt."));
		ChoiceGroup amount = (ChoiceGroup) transfer.get(1);
		// The amount list's index 1 is "20 SAR"; with it selected, the request ends in *2.
		assertEquals("20 SAR", amount.getString(1));
		refused(transfer, "The number must start with the country code 0020", "+441234567");
		refused(transfer, "The phone number is not in a valid format.", "002012");
		amount.setSelectedIndex(1, true);
		// +20123 is sent with the country code written as 0020.
		sent(transfer, "1500: 133*0020123*2", "+20123");
		back(transfer, "Back", aljawal);
	}

	@Test
	public void landlineForms() throws Exception {
		javax.microedition.lcdui.List alhatif = menu(main, "ALHATIF");
		Form bill = form(alhatif, "Landline bill", "Landline bill");
		// Eleven digits do not fit 0XXXXXXXX, while 0096611234567 is sent as 011234567.
		refused(bill, "Enter the landline as 0XXXXXXXX", "01123456789");
		sent(bill, "902: HB 011234567", "0096611234567");
		back(bill, "Back", alhatif);
		Form suspend = form(alhatif, "Suspend service", "Suspend service");
		assertTrue(Phone.text(suspend).contains("authorisation"));
		sent(suspend, "902: HS 011234567", "011234567");
		back(suspend, "Back", alhatif);
		// The joined variant puts * between the code and the number instead of a space.
		sent(form(alhatif, "Suspend (joined)", "Suspend (joined)"), "902: HS*011234567", "011234567");
		back((Form) Phone.current(), "Back", alhatif);

		Form both = form(alhatif, "My phone and mobile", "My phone and mobile");
		refused(both, "Please enter the landline and the first mobile number.", "011234567", "");
		// The third, optional number is still checked: 0401234567 is refused.
		refused(both, "Please enter a valid mobile number.", "011234567", "0501234567", "0401234567");
		// An empty third field is left out of the message.
		sent(both, "902: HM 011234567 0501234567", "011234567", "0501234567", "");
		back(both, "Back", alhatif);

		Form number = form(alhatif, "Call a number", "Call a number");
		refused(number, "Phone number", "");
		refused(number, "The phone number is not in a valid format.", "12345");
		sent(number, "902: CB 0501234567", "0501234567");
		back(number, "Back", alhatif);
	}

	@Test
	public void pointsAndBusinessForms() throws Exception {
		Form points = form(menu(main, "Qitaf"), "Transfer points", "Transfer points");
		refused(points, "Please enter a valid mobile number.", "123");
		((ChoiceGroup) points.get(1)).setSelectedIndex(1, true);
		sent(points, "1500: QT 0501234567 40", "0501234567");
		Phone.press(points, "Back");
		// Back from the form leads to the Qitaf list, and its "Main" command returns to the start
		// list.
		Phone.press(Phone.waitForTitle("Qitaf"), "Main");

		javax.microedition.lcdui.List business = menu(main, "Business services");
		Form copy = form(business, "SMS copy", "SMS copy");
		refused(copy, "Please enter at least one destination.", "", "", "");
		refused(copy, "The email address is not valid.", "", "", "name@");
		// Destinations are joined with commas after '#', in field order.
		sent(copy, "902: SC#0501234567,0044123,a@b.c", "0501234567", "0044123", "a@b.c");
		back(copy, "Cancel", business);

		Form text = form(business, "Text request", "Text request");
		assertEquals("Type your request", text.get(0).getLabel());
		refused(text, "Please enter the text.", "");
		sent(text, "902: TXT hello", "hello");
		back(text, "Cancel", business);

		Form mobile = form(business, "Add a mobile", "Add a mobile");
		assertTrue(Phone.text(mobile).contains("Enter a mobile or an international number."));
		refused(mobile, "Please enter a mobile number.", "");
		refused(mobile, "Please enter a valid mobile number.", "12345");
		sent(mobile, "902: AM +201234567", "+201234567");
		back(mobile, "Cancel", business);
		Form joined = form(business, "Add a mobile (joined)", "Add a mobile (joined)");
		// Both rows open the same Form object.
		assertSame(mobile, joined);
		// The joined row sends AM* instead of "AM ".
		sent(joined, "902: AM*0501234567", "0501234567");
	}

	@Test
	public void websiteAndChannelItemsGoToThePlatform() throws Exception {
		javax.microedition.lcdui.List internet = menu(main, "Internet");
		Phone.select(internet, "Services website");
		Phone.waitForPlatformRequest("http://wap.devstudio.example/");
		Phone.select(internet, "News channel");
		// The channel row hands an rtsp address to the platform instead of sending a message.
		assertEquals("rtsp://10.227.19.18:554/live/broadcast1.sdp", Phone.waitForPlatformRequest("rtsp:"));
	}
}
