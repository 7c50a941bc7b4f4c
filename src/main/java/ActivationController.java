import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * This class is responsible for 
 * <Ul>
 * <Li> Activating the app through sending SMS --> "showActivationForm" public api
 * <li> Checking whether the app needs an update or a newer version is available --> "isUpdateRequired" and "isLatestVersion" public api
 * <Li> Querying the SMS gateway for the latest version -->  "showVersionQuery" public api
 * <Li> Storing the activated version and the date of the next version query.
 */
public final class ActivationController implements CommandListener, SendingListener {

	private final AppContext midlet;
	private UiHelper commonLibrary;
	private AppPreferences settings;

	private SmsSender smsSender;

	private Form activationForm;
	private Form smscForm;
	private Form newVersionForm;
	private Form queryForm;

	private Command okCommand;
	private Command cancelCommand;
	private Command exitCommand;
	private Command yesCommand;
	private Command noCommand;
	private Command setSmscCommand;

	private Display display;
	
	private Displayable previousDisplayable;
	private Displayable returnDisplayable;

	private int action;	
	private int state;

	/**
	 * Instance initializers run in textual order, so these get 0 to 4: queryState 0, waitAction 1,
	 * newVersionState 2, sendMode 3, activateMode 4. Reordering them changes the values. A fresh
	 * state of 0 already equals queryState.
	 */
	private int constantCounter = 0;

	private final int queryState = constantCounter++;
	private final int waitAction = constantCounter++;
	private final int newVersionState = constantCounter++;

	private int mode;

	private final int sendMode = constantCounter++;
	private final int activateMode = constantCounter++;

	/** This method inits the class and  the common methods also creates the commands to be used.
	 */
	public ActivationController(AppContext midlet) {

		this.midlet = midlet;
		commonLibrary = midlet.getCommonLibraryObj();
		display = Display.getDisplay(midlet.getMideltObj());
		settings = (AppPreferences) midlet.getAppSettings();
		smsSender = new SmsSender(display, this, midlet.getHashtable());

		okCommand = new Command(getString("OKCmd"), Command.OK, 0);
		cancelCommand = new Command(getString("CancelCmd"), Command.BACK, 0);
		yesCommand = new Command(getString("YesCmd"), Command.OK, 0);
		noCommand = new Command(getString("NoCmd"), Command.CANCEL, 0);
		exitCommand = new Command(getString("ExitCmd"), Command.BACK, 0);

	}

	/**
	 * to creat aform
	 * to notify the user that there is a new version of the client 
	 */
	private Form buildNewVersionForm(String message) {
		if (newVersionForm == null) {
			newVersionForm = new Form(getString("AppName"));
			newVersionForm.addCommand(yesCommand);
			newVersionForm.addCommand(noCommand);
			newVersionForm.setCommandListener(this);
		}
		newVersionForm.deleteAll();
		commonLibrary.appendItem(null, message, newVersionForm);
		return newVersionForm;
	}

	/** command action is :the main action to be used in the ActivationController class. 
	 @param command is the command to be done.
	 @param d is the displayable the command came from */

	public final void commandAction(Command command, Displayable d) {
		// While a send is running every command is ignored, exit included.
		if ((smsSender != null) && (smsSender.isRunning())) // transport is waiting for response
			return;
		if (command == exitCommand) { // quit the app
			midlet.closeApp();
			return;
		}else if (command == setSmscCommand) {
			// There is no return here. The checks below find no match because smscForm is none of
			// the forms they test.
			midlet.conveyEvent(2);
		}

		if ((d == activationForm) && (command == okCommand)) { // activate application
			String version = commonLibrary.getVersion();
			// The version is read as "d.dd.dd". For example, "1.23" becomes "1.23.00" and yields
			// the digits 12300. Anything shorter than seven characters after padding throws
			// StringIndexOutOfBoundsException.
			if (version.length() == 4) version = version + ".00";
			
			mode = sendMode;
			// The first flag is 1 when the device locale contains "ar", the second when Arabic is
			// selected in the app. A device without a locale property gets 0.
			String locale = System.getProperty("microedition.locale");
			smsSender.sendTo("907", "9999 01" + version.charAt(0) + version.charAt(2) + version.charAt(3) + version.charAt(5) + version.charAt(6) + (locale != null && locale.toLowerCase().indexOf("ar") != -1 ? "1" : "0") + (midlet.isArabicLangSelected() ? "1" : "0") , previousDisplayable);
		}
		if ((d == queryForm) || (d == newVersionForm)) {
			// OK counts as yes because the query form carries OK and Cancel, not Yes and No.
			if ((command == yesCommand) || (command == okCommand)) {
				// The query is sent quietly under activateMode and this returns without waiting.
				// notifySendingProcesseFinished treats that mode as the query result.
				if (state == queryState) {
					String deviceInfo = "907";
					String queryCommand = ("9999 010000000");
					mode = activateMode;
					smsSender.sendQuietly(deviceInfo, queryCommand, true);
					display.setCurrent(returnDisplayable);
					return;
				}
				else if (state == newVersionState) {
					
					launchSmsApp();
					return;
				}

			}
			// Cancel or No only returns when action is waitAction, which every prompt sets before
			// showing itself.
			if (((command == noCommand) || (command == cancelCommand)) && (action == waitAction)) {
				display.setCurrent(returnDisplayable);
			} 
		}
	}

	/** Checks whether the current version differs from the activated version.
	 @return false if the version comparison yields 1, true otherwise
	**/
	public final boolean isUpdateRequired() {
		
		String newerVersion = settings.getAppActivatedVersion();
		String currentkVersion = commonLibrary.getVersion();
	
		return UiHelper.compareVersions(currentkVersion, newerVersion) == 1 ? false : true;
	}
	/**  
	 * Shows the form that describes activating the app by SMS.*/
	final void showActivationForm(Displayable nextDisplayable) {

		previousDisplayable = nextDisplayable;
		
		Display display = this.display;
		ActivationController activationController = this;
		
		// The form is built once and reused; its text is appended only at creation.
		if (activationController.activationForm == null) {
		
			activationController.activationForm = new Form(activationController.getString("AppName"));
			activationController.activationForm.addCommand(activationController.okCommand);
			activationController.activationForm.addCommand(activationController.exitCommand);
			activationController.activationForm.setCommandListener(activationController);
			activationController.commonLibrary.appendItem(null, activationController.getString("AppActSMSDesc"), activationController.activationForm);
		
		}
		
		display.setCurrent(activationController.activationForm);
	
	}
	/**
	 * Compares the stored available version with the current application version.
	 @return true if the version comparison yields 1 */
	public final boolean isLatestVersion(){

		String newerVersion = settings.getNewVersionAvailable();
		String currentVersion = commonLibrary.getVersion();
	
		return UiHelper.compareVersions(newerVersion, currentVersion) != 1 ? false : true;

	}

	/*
	 * Opens the client update url and closes the application.
	 */ 
	public final void launchSmsApp() {
		try {

			String updateClientUrl = settings.getUpdateClientUrl();
			// If platformRequest throws, closeApp is skipped, the app stays open and the exception
			// is only reported quietly.
			midlet.getMideltObj().platformRequest(updateClientUrl);
			midlet.closeApp();

		}catch (Exception e) { commonLibrary.reportExceptionQuietly(e); }

	}
	
	/*
	 * Shows the new version prompt, returning to the current displayable afterwards.
	 */ 
	public final void goBack() {
		
		Displayable current = display.getCurrent();
		showNewVersionPrompt(current);
	
	}

	/** Tells the user that a new client version is available, unless this prompt is already shown. */
	public final void showNewVersionPrompt(Displayable nextDisplayable) {
		
		// If the prompt is already current in newVersionState, nothing changes. This keeps
		// returnDisplayable from being overwritten with the prompt itself when goBack runs while
		// the prompt is shown.
		if ((display.getCurrent() != newVersionForm) || (state != newVersionState)) {
			
			buildNewVersionForm(getString("NewClientVerAva"));
			state = newVersionState;
			action = waitAction;
			returnDisplayable = nextDisplayable;
			display.setCurrent(newVersionForm);
		}
		
	}

	/**
	 * Asks the user whether the latest version query should be sent.*/
	public final void showVersionQuery() {
		
		String command = getString("QeryLatestVerCmdToBeSent");
		
		ActivationController activationController = this;
		
		if(activationController.queryForm == null) {
	
			activationController.queryForm = new Form(activationController.getString("AppName"));
			activationController.queryForm.addCommand(activationController.okCommand);
			activationController.queryForm.addCommand(activationController.cancelCommand);
			activationController.queryForm.setCommandListener(activationController);
		
		}
		
		// Clearing first keeps the text from piling up over repeated calls.
		activationController.queryForm.deleteAll();
		activationController.commonLibrary.appendItem(null,command, activationController.queryForm);
		
		state = queryState;
		action = waitAction;
		// This is captured before switching screens, so Cancel returns to whatever was shown
		// before the query.
		returnDisplayable = display.getCurrent();
		display.setCurrent(queryForm);
		
	}

	/**
	 * Returns true if the date for the next version query has been reached, else false. */
	public final boolean isTimeExpired() {
		
		long dateToSend = System.currentTimeMillis();
		try {
			// Reaching the stored time exactly counts as expired. If reading it throws, the
			// exception is reported and false is returned, so no query is due.
			if (dateToSend < settings.getDateToSendLatestVerQuery()) {
				return false;
			} else 
				return true;
		}catch (Exception e) { 
			commonLibrary.reportException(e); 
		}
		
		return false;
  }

	private String getString(String s) { 
		return midlet.getValue(s); 
	}

	/**
	 creates the form telling the user that the Service Center number must be set.
	 @return the displayed smsc form
	 */
	public final Displayable showSmscSetup() {
		
		// Each call builds a new form and a new setSmscCommand. commandAction only matches the
		// latest command instance.
		smscForm = new Form(getString("AppName"));
		smscForm.addCommand(exitCommand);
		setSmscCommand = new Command(getString("cmdSetSMSC"), Command.SCREEN, 0);
		smscForm.addCommand(setSmscCommand);
		smscForm.setCommandListener(this);

		String desc = getString("SMSCNoEmpty");
		
		addSmscMessage(desc);

		// Nokia and SE devices get one set of instructions; all others get the alternative,
		// prefixed with a newline.
		if (midlet.getDeviceModel().isNokia || midlet.getDeviceModel().isSonyEricsson) {
			desc = getString("SetSMSCNoInS60&S80");
		} else {
			desc = "\n" + getString("SetSMSCNoInNonS60&S80");
		}

		addSmscMessage(desc);

		display.setCurrent(smscForm);
		AlertType.ERROR.playSound(display);

		return smscForm;
	}

	private void addSmscMessage(String message) {
		commonLibrary.appendItem(null, message, smscForm);
	}

	/** Called when sending an SMS has finished; handles the activation and the version query results. */
	public final void notifySendingProcesseFinished(boolean success) {
		
		long dateToSend = 0;

		// A failed activation send stores nothing and conveys no event. In that case mode stays
		// sendMode, so the else branch does not run either.
		if (success && (mode == sendMode)) {
			try {
				settings.setAppActivatedVersion(commonLibrary.getVersion()); 
				// 1296000000 ms is 15 days, so the next version query falls due 15 days after a
				// successful activation.
				dateToSend = System.currentTimeMillis() + 1296000000L;
				settings.setDateToSendLatestVerQuery(dateToSend);
			}catch(Exception e) { 
				commonLibrary.reportException(e);
			}
			midlet.conveyEvent(1);
		}else if (mode == activateMode) {
			if (success) {
				dateToSend = System.currentTimeMillis() + 1296000000L;
				try {
					settings.setDateToSendLatestVerQuery(dateToSend);
				}catch (Exception e) { 
					commonLibrary.reportException(e); 
				}
				return;
			} else {
				// A failed query reuses the new-version form with the failure text but sets
				// queryState, so Yes or OK resends the query.
				buildNewVersionForm(getString("QeryLatestVerCmdFailed"));
				state = queryState;
				action = waitAction;
				returnDisplayable = display.getCurrent();
				display.setCurrent(newVersionForm);
			}
		}
	}
}
