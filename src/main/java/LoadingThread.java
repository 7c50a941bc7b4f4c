/*
 * Loads the current category's menu tree from the resource named by text off the UI thread,
 * showing a Wait alert meanwhile and that category's list afterwards.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Gauge;

final class LoadingThread extends Thread {

	private final String text;
	private final STCServices owner;

	LoadingThread(STCServices owner, String text) {
	
		this.owner = owner;
		this.text = text;
	
	}

	public final void run() {

		final Alert loadingAlert = new Alert("Wait...", owner.getValue("Loading"), null, null);
		loadingAlert.setTimeout(6000);
		try {
			loadingAlert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
		} catch (IllegalArgumentException e) {
			// MicroEmulator refuses every gauge as an alert indicator; the alert then shows without one.
		}

		// If the 6-second timeout ends before loading does, the alert falls back to the screen
		// that was current.
		owner.display.setCurrent(loadingAlert, owner.display.getCurrent());
		owner.categoryStore.loadMenuTree(owner.currentCategory, text);
		owner.display.setCurrent(owner.getCategoryList(owner.currentCategory));
		
	}
}
