/*
 * Checks the helper rules the screens rely on, without driving any screen: version comparison and
 * syntax, Saudi and international number handling, key=value strings loading and the record-store
 * settings. One app context is started once for the whole class. The instance checks
 * (isValidFullMobile, isValidMobile, loadStrings) run on a UiHelper built from that context, while
 * the static ones need none. The store test opens its own store named after the class and closes
 * it at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: versions, phone numbers, strings files and the settings store. */
public class RulesTest {

	/**
	 * Shared by every test and set once in startPhone before any of them runs.
	 */
	static UiHelper helper;

	@BeforeClass
	public static void startPhone() throws Exception {
		helper = new UiHelper((AppContext) Phone.start("Call"));
	}

	@Test
	public void versionsAreComparedPartByPartAsNumbers() {
		// Missing parts count as zero, so 2.65 and 2.65.00 are equal. Parts compare as numbers, so
		// 9 against 10 gives -1, where a text comparison would give 1.
		assertEquals(0, UiHelper.compareVersions("2.65", "2.65.00"));
		assertEquals(1, UiHelper.compareVersions("2.65.01", "2.65"));
		assertEquals(-1, UiHelper.compareVersions("2.9", "2.10"));
		assertEquals(1, UiHelper.compareVersions("10.0", "9.99"));
		assertTrue(UiHelper.isVersionString("2.65") && UiHelper.isVersionString("2.65.01"));
		assertFalse(UiHelper.isVersionString(null) || UiHelper.isVersionString("") || UiHelper.isVersionString("2.6a")
			|| UiHelper.isVersionString("2..65") || UiHelper.isVersionString("2.65."));
	}

	@Test
	public void saudiNumbersAreNormalisedAndValidated() {
		// Spaces and dashes are dropped and the +966 country prefix becomes a leading 0, so +966
		// 50-123-4567 turns into 0501234567. The 00966 and bare 966 forms end the same way.
		assertEquals("0501234567", UiHelper.normalizeSaudiNumber("+966 50-123-4567"));
		assertEquals("0501234567", UiHelper.normalizeSaudiNumber("00966501234567"));
		assertEquals("0501234567", UiHelper.normalizeSaudiNumber("966501234567"));
		assertEquals("0501234567", UiHelper.normalizeSaudiNumber("\u0660\u0665\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667"));
		// Another country's 00 prefix is kept and only the space is dropped; an empty input stays
		// empty.
		assertEquals("0020123", UiHelper.normalizeSaudiNumber("0020 123"));
		assertEquals("", UiHelper.normalizeSaudiNumber(""));
		assertEquals("123x", UiHelper.arabicToWesternDigits("\u0661\u0662\u06F3x"));

		assertTrue(helper.isValidFullMobile("+966501234567"));
		// Rejected in turn: no leading 0, an 04 prefix instead of 05, and eleven digits.
		assertFalse(helper.isValidFullMobile("501234567") || helper.isValidFullMobile("0401234567")
			|| helper.isValidFullMobile("05012345678"));
		assertTrue(helper.isValidMobile("501234567") && helper.isValidMobile("0501234567"));
		assertFalse(helper.isValidMobile("011234567"));

		assertTrue(UiHelper.isInternationalNumber("+201234567") && UiHelper.isInternationalNumber("00201234567"));
		// Rejected in turn: too few digits after +20, a single leading 0 rather than 00, too many
		// digits, and a dash inside the number.
		assertFalse(UiHelper.isInternationalNumber("+20123") || UiHelper.isInternationalNumber("0201234567")
			|| UiHelper.isInternationalNumber("+2012345678901234") || UiHelper.isInternationalNumber("+20-1234567"));
	}

	@Test
	public void stringsFilesAreReadAsKeyValueLines() {
		Hashtable table = new Hashtable();
		assertTrue(helper.loadStrings("RulesTest.txt", table));
		assertEquals("Hello", table.get("Greeting"));
		// The value keeps everything after the first '=', so a second '=' stays in it.
		assertEquals("a=b", table.get("Equation"));
		assertEquals("first\nsecond", table.get("TwoLines"));
		assertEquals("مرحبا", table.get("Arabic"));
		assertEquals(4, table.size());
		// A resource that cannot be opened gives false rather than an exception.
		assertFalse(helper.loadStrings("/NoSuchFile.txt", table));
	}

	@Test
	public void theStoreWritesDefaultsOverwritesInPlaceAndKeepsKindsApart() throws Exception {
		PersistentStore store = new PersistentStore("RulesTest");
		Setting count = new Setting("Count", Kind.INT, new Integer(7));
		assertEquals(7, store.getInt(count));
		// The default was written on the first read: another default no longer shows.
		assertEquals(7, store.getInt(new Setting("Count", Kind.INT, new Integer(9))));

		RecordStore records = RecordStore.openRecordStore("RulesTest", false);
		int before = records.getNumRecords();
		store.putValue(count, new Integer(8));
		store.putValue(count, new Integer(10));
		assertEquals(10, store.getInt(count));
		// Two puts to the same key must not add records, so the count read before them matches the
		// count after.
		assertEquals("overwritten in place", before, records.getNumRecords());

		Setting countText = new Setting("Count", Kind.STRING, "seven");
		// Same name but STRING kind: its own default is written and read, and the INT value of 10
		// under that name stays untouched.
		assertEquals("seven", store.getString(countText));
		assertEquals(10, store.getInt(count));

		Setting url = new Setting("Url", Kind.STRING, "http://x/");
		// A null value is stored and read back as null, not replaced by the default.
		store.putValue(url, null);
		assertNull(store.getString(url));
		store.putValue(url, "http://y/");
		assertEquals("http://y/", store.getString(url));
		store.close();
	}
}
