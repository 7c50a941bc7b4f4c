/*
 * Drives the STCServices screens on MicroEmulator's default device, each test starting from a
 * freshly activated app showing its main list in English. Tests act only through Phone, by
 * selecting rows, pressing commands and activating items. After each action they wait for the next
 * screen by title or text, because the app switches screens on its own threads. The icon helper
 * reads private Image fields by reflection, so rows can be checked against the very instances the
 * app loaded. The open helper pairs a row selection with the wait for the next title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** STCServices menus, detail screens, hints, language, settings and About on the default device. */
public class STCServicesMenusTest {

	STCServices app;
	List main;

	@Before
	public void startActivatedInEnglish() throws Exception {
		app = Phone.startServicesInEnglish();
		main = (List) Phone.current();
	}

	/**
	 * Reads the named private field of the running app, so that assertSame compares row images
	 * with the app's own icon objects rather than with equal copies.
	 */
	Image icon(String name) throws Exception {
		Field f = STCServices.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Image) f.get(app);
	}

	List open(List list, String row, String title) {
		Phone.select(list, row);
		return Phone.waitForTitle(title);
	}

	@Test
	public void categoriesAndSubmenusOpenWithTheirIconsAndGoBack() throws Exception {
		List aljawal = open(main, "ALJAWAL", "ALJAWAL");
		assertEquals("ALJAWAL services", aljawal.getString(0));
		assertSame(icon("infoIcon"), aljawal.getImage(0));
		assertSame(icon("sendSmsIcon"), aljawal.getImage(1));
		assertSame(icon("arrowIcon"), aljawal.getImage(2));
		assertNull("neither text nor children", aljawal.getImage(7));

		List sawa = open(aljawal, "Sawa", "Sawa");
		assertEquals(3, sawa.size());
		Phone.press(sawa, "Back");
		// Back returns the very List object shown before, not a rebuilt one, and Main goes up to
		// the root list.
		assertSame(aljawal, Phone.waitForTitle("ALJAWAL"));
		Phone.press(aljawal, "Main");
		assertSame(main, Phone.waitForTitle("STC Services"));

		// The other categories load on first open, through LoadingThread on this device.
		List qitaf = open(main, "Qitaf", "Qitaf");
		assertEquals(Arrays.asList("About Qitaf", "Points balance", "Transfer points"),
			Arrays.asList(qitaf.getString(0), qitaf.getString(1), qitaf.getString(2)));
		Phone.press(qitaf, "Back");
		assertSame(main, Phone.waitForTitle("STC Services"));
	}

	@Test
	public void detailScreenShowsTextLinksAndImages() throws Exception {
		List aljawal = open(main, "ALJAWAL", "ALJAWAL");
		Phone.select(aljawal, "ALJAWAL services");
		Form detail = Phone.waitForTitle("ALJAWAL services");
		String text = Phone.text(detail);
		assertTrue(text, text.startsWith("Check your balance and offers by SMS"));
		// A readable image shows as this placeholder text and a missing one as the not-found line,
		// so a bad image path does not stop the screen from building.
		assertTrue(text, text.contains("[image /MD_Images/aljawal.png]"));
		assertTrue(text, text.contains("Image file \"/MD_Images/offers.png\" not found"));
		// The default device gives no IMEI, so the IMEI line is left out; the S60 test sees it.
		assertFalse("no IMEI on this device", text.contains("IMEI"));

		Phone.activate(Phone.item(detail, "Send BAL to 900"));
		// The SMS link sends at once, and the sent alert comes before the detail screen returns.
		// The call and website links go out as tel: and http platform requests.
		assertEquals(Arrays.asList("900: BAL"), Phone.waitForSent(1));
		Phone.waitForAlert("Your message has been sent.");
		Phone.waitForTitle("ALJAWAL services");
		Phone.activate(Phone.item(detail, "Call 900"));
		Phone.waitForPlatformRequest("tel:900");
		Phone.activate(Phone.item(detail, "Visit the website"));
		Phone.waitForPlatformRequest("http://wap.devstudio.example/aljawal");

		Phone.press(detail, "Back");
		assertSame(aljawal, Phone.waitForTitle("ALJAWAL"));
		Phone.select(aljawal, "Coming soon");
		// A row marked as coming soon opens no screen and only shows the under-development alert.
		Phone.waitForAlert("This service is under development.");
	}

	@Test
	public void anItemLeftSelectedShowsItsTextOnce() throws Exception {
		List aljawal = open(main, "ALJAWAL", "ALJAWAL");
		// Selecting the row without firing the select command starts the hint, an alert carrying
		// the row's title and text.
		aljawal.setSelectedIndex(1, true);
		Alert hint = Phone.waitForAlert("Sends BAL to 900 and returns your balance.");
		assertEquals("Balance enquiry", hint.getTitle());
		Phone.until("the hint to go", () -> Phone.current() == aljawal);
		// After the hint has gone, 2.5 more seconds with the list still current show the hint is
		// not repeated for the same selection.
		Phone.sleep(2500);
		assertSame("shown once", aljawal, Phone.current());
	}

	@Test
	public void languageSwitchRelabelsWhatIsShownAndIsStored() throws Exception {
		Phone.press(main, "عربي");
		// The switch relabels the list in place, so the main reference held since setup now reads
		// the Arabic label, and the choice is stored as language 1.
		assertEquals("الجوال", main.getString(0));
		assertEquals(1, app.getAppSettings().getPreferredLang());
		List aljawal = open(main, "الجوال", "الجوال");
		Phone.press(aljawal, "English");
		assertEquals("ALJAWAL", aljawal.getTitle());
		assertEquals("Balance enquiry", aljawal.getString(1));
		Phone.select(aljawal, "ALJAWAL services");
		Form detail = Phone.waitForTitle("ALJAWAL services");
		Phone.press(detail, "عربي");
		// On a detail screen the same Form is retitled and its text replaced, and the stored
		// language follows the last switch made.
		Phone.waitForTitle("خدمات الجوال");
		assertTrue(Phone.text(detail).startsWith("استعلم عن رصيدك"));
		assertEquals(1, app.getAppSettings().getPreferredLang());
	}

	@Test
	public void settingsAreStoredAndReadBack() throws Exception {
		Phone.press(main, "Settings");
		Form settings = Phone.waitForTitle("Settings");
		assertEquals(1, settings.size());
		ChoiceGroup preview = (ChoiceGroup) settings.get(0);
		assertEquals("Show SMS content before send", preview.getLabel());
		// The preview choice starts at index 0, which is off.
		assertEquals(0, preview.getSelectedIndex());
		preview.setSelectedIndex(1, true);
		Phone.press(settings, "Back");
		assertSame(main, Phone.waitForTitle("STC Services"));
		assertTrue(app.getAppSettings().isShowSmsBeforeSend());
		// The group is changed again without leaving through Back, so reopening Settings must
		// reload the stored value 1 into it.
		preview.setSelectedIndex(0, true);
		Phone.press(main, "Settings");
		assertEquals("read back", 1, preview.getSelectedIndex());
	}

	@Test
	public void aboutShowsTheVersionLinksAndTheUpdatePrompt() throws Exception {
		Phone.press(main, "About");
		Form about = Phone.waitForTitle("About");
		assertTrue(Phone.text(about).contains("Version STCServices v2.65"));
		Phone.activate(Phone.item(about, "wap.devstudio.example"));
		Phone.waitForPlatformRequest("http://wap.devstudio.example/");
		Phone.activate(Phone.item(about, "info@devstudio.example"));
		Phone.waitForPlatformRequest("mailto:info@devstudio.example");

		Phone.activate(Phone.item(about, "Check for a new version"));
		// The prompt is found by its text because its title is not checked. No returns to About,
		// and the second check brings back the same Form instance, whose Yes opens the descriptor
		// URL.
		Form prompt = Phone.waitFor("the new-version prompt", d -> Phone.text(d).contains("A new version"));
		Phone.press(prompt, "No");
		assertSame(about, Phone.waitForTitle("About"));
		Phone.activate(Phone.item(about, "Check for a new version"));
		Phone.press(Phone.waitFor("the prompt", d -> d == prompt), "Yes");
		assertNotNull(Phone.waitForPlatformRequest("http://wap.devstudio.example/STCServices.jad"));
	}
}
