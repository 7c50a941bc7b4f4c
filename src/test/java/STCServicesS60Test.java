/*
 * Runs STCServices on the S60 descriptor, where it behaves differently from the default device.
 * The detail text includes the phone's IMEI, and categories load at once instead of on a loading
 * thread. Settings also offers the colour used to draw Arabic text as an image. Each test starts
 * its own activated app in English with the device option.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** STCServices on the S60 3rd edition FP2 descriptor. */
public class STCServicesS60Test {

	@Test
	public void s60ActivatesLoadsSynchronouslyAndOffersTheArabicTextColour() throws Exception {
		// The device option selects the S60 descriptor in place of the default device for this
		// start.
		STCServices app = Phone.startServicesInEnglish("--device", "org/microemu/device/default/s60.xml");
		List main = Phone.waitForTitle("STC Services");

		Phone.select(main, "ALJAWAL");
		List aljawal = Phone.waitForTitle("ALJAWAL");
		Phone.select(aljawal, "ALJAWAL services");
		assertTrue(Phone.text(Phone.waitForTitle("ALJAWAL services")).contains("Your phone IMEI:\n356938035643809"));

		Phone.press(Phone.current(), "Main");
		Phone.select(main, "Internet");
		// Read right after the selection and before any wait, so all five children must already be
		// loaded.
		assertEquals("loaded at once on S60", 5, app.currentCategory.children.length);
		Phone.waitForTitle("Internet");

		Phone.press(main, "Settings");
		Form settings = Phone.waitForTitle("Settings");
		ChoiceGroup colour = (ChoiceGroup) settings.get(0);
		assertEquals("Colour of Arabic text", colour.getLabel());
		assertEquals(0, colour.getSelectedIndex());
		colour.setSelectedIndex(1, true);
		Phone.press(settings, "Back");
		// Choice 1 is stored as opaque white, 0xFFFFFFFF in ARGB. The store is polled because the
		// write follows the Back press.
		Phone.until("the colour", () -> app.getAppSettings().getArabicTextImageColor() == 0xFFFFFFFF);

		Phone.press(main, "عربي");
		Phone.select(main, "الجوال");
		List arabic = Phone.waitForTitle("الجوال");
		Phone.select(arabic, "خدمات الجوال");
		Form detail = Phone.waitForTitle("خدمات الجوال");
		// The Arabic detail text is a rendered image in the first item. Each pixel with alpha
		// above 128 must have RGB 0xFFFFFF, and at least one such pixel must exist, so a blank
		// image fails.
		Image text = ((ImageItem) detail.get(0)).getImage();
		int[] pixels = new int[text.getWidth() * text.getHeight()];
		text.getRGB(pixels, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
		boolean drawn = false;
		for (int p : pixels) {
			if ((p >>> 24) > 128) {
				assertEquals("drawn in white", 0xFFFFFF, p & 0xFFFFFF);
				drawn = true;
			}
		}
		assertTrue(drawn);
	}

	@Test
	public void theTvItemInsertsTheChannelList() throws Exception {
		STCServices app = Phone.startServicesInEnglish("--device", "org/microemu/device/default/s60.xml");
		Phone.select(Phone.<List>waitForTitle("STC Services"), "Internet");
		Phone.select(Phone.<List>waitForTitle("Internet"), "Mobile TV");
		List tv = Phone.waitForTitle("Mobile TV");
		// The channel list's row comes last, after the category's own rows.
		assertEquals("About the service, Subscribe, Prices, TV channels", STCServicesStartTest.rows(tv));
		Phone.select(tv, "TV channels");
		List channels = Phone.waitForTitle("TV channels");
		Field tvIcon = STCServices.class.getDeclaredField("tvIcon");
		tvIcon.setAccessible(true);
		assertEquals(3, channels.size());
		assertSame(tvIcon.get(app), channels.getImage(1));
		Phone.select(channels, "Sports");
		// waitForPlatformRequest is given only the rtsp: prefix and returns the full stream URL
		// requested for the chosen channel.
		assertEquals("rtsp://10.227.19.18:554/live/broadcast2.sdp", Phone.waitForPlatformRequest("rtsp:"));
	}
}
