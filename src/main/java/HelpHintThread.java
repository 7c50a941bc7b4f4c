/*
 * Waits, polling every 100 ms, until the call page form is shown, then shows an info alert on it
 * with no timeout. The alert text is the form title placed between two localized strings; an
 * interrupted sleep ends the wait at once.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class  HelpHintThread extends Thread{

	private final Call call;

	HelpHintThread(Call call){
		this.call = call;
	}
	public final void run()  {
		while(true){
			if(call.form_callPage.isShown()){
				break;
			}
			else
				try{
					sleep(100);
				} catch(Exception e){
					break;
				}
		}

		String str = new StringBuffer().append(call.getValue("SeeHelpHintP1")).append(" ").append(call.form_callPage.getTitle()).append(" ").append(call.getValue("SeeHelpHintP2")).toString();
		call.commonLibrary.showAlertOn(call.getValue("Note"), str , AlertType.INFO, Alert.FOREVER, call.form_callPage);

	}

}
