/*
 * Starts MicroEmulator's window (org.microemu.app.Main, same arguments) for the suite jar; not part
 * of the suite jar. MicroEmulator 2.0.4's launcher reopens the jar given on the command line when
 * Start is pressed, which rebuilds the MIDlet list and so always starts MIDlet-1. Once the jar is
 * loaded, this forgets its location, so Start runs the MIDlet the user picked from the list.
 */
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;

public class SuiteWindow {

	public static void main(String[] args) throws Exception {
		Main.main(args);
		Field location = Common.class.getDeclaredField("midletClassOrUrl");
		location.setAccessible(true);
		location.set(MIDletBridge.getMicroEmulator(), null);
	}
}
