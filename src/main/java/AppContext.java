import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Core interface providing shared instances and
 * other attributes of the application
 */
public interface AppContext {
	
	/**
	 * Returns the running MIDlet instance.
	 */
	MIDlet getMideltObj();

	/**
	 * Closes the MIDlet
	 */
	void closeApp();
	
	
	boolean isArabicLangSelected();


	/**
	 * Provide object to commonLibrary which contains
	 * common utility functions
	 *
	 */
	UiHelper getCommonLibraryObj();

	/**
	 * Provide reference to device model
	 */
	DeviceModel getDeviceModel();

	/**
	 * Provides reference to prevailing settings
	 */
	AppPreferences getAppSettings();

	/**
	 * Provide access to Hash table where all user strings are stored
	 */
	Hashtable getHashtable();

	/**
	 * Provide access to strings accessible to application
	 */
	String getValue(String key);

	/**
	 * Passes an integer event constant to the application. The constants are defined by the
	 * implementation.
	 */
	void conveyEvent(int evtConst);


}
