/*
 * Background poller that, every half second while the owner is not destroyed, watches the current
 * category's menu list and, once the same entry has stayed selected across three further polls,
 * shows that entry's text in a timed alert over the list; the shown flag limits this to once per
 * selection.
 */
import javax.microedition.lcdui.List;

final class ItemWatcherThread extends Thread {

	private final STCServices owner;

  ItemWatcherThread(STCServices owner) { 
  
  	this.owner = owner;
  	
  }

  /** Shows the text of a menu item once it has stayed selected for a while. */
  public final void run() {

  	List lastList = null, itemList;
  	int lastIndex = 0, sameCount = 0;
  	boolean shown = false;

    while (!owner.destroyed) {

      try {

        sleep(500L);
        
        if (owner.messenger.isRunning()) continue;
        if (owner.currentCategory == null) continue;
        if ((itemList = owner.currentCategory.menuList) == null) continue;
        // A hidden list restarts the count, so time spent on another screen does not count as
        // dwell.
        if (!itemList.isShown()) { 

          sameCount = 0;
          continue;
        
        }

        // Any change of list or selected index restarts counting and re-arms the alert for the new
        // selection.
        if (lastList == itemList && lastIndex == itemList.getSelectedIndex()) {
        
        	sameCount++;
        
        } else { 

        	sameCount = 0; 
        	shown = false;
        	lastIndex = itemList.getSelectedIndex();
        	lastList = itemList; 
        
        }
        
        // Index -1 means nothing is selected, so the children array must not be indexed with it.
        if (sameCount == 3 && lastIndex != -1) {

          sameCount = 0;
          final MenuNode menuItem = owner.currentCategory.children[lastIndex];
          if (!shown) {
          
          	final String selectedValue;
          	final String argument;
          	final String label;
          	
          	if (owner.arabicSelected) {
          	
          		selectedValue = menuItem.getText();
          		argument = menuItem.command;
          		label = menuItem.title;
          	
          	} else {
          	
          		selectedValue = menuItem.getValue();
          		argument = menuItem.argument;
          		label = menuItem.description;
          	
          	}
          	
          	/* Only items with text and either an argument or sub items are shown */
          	if (!selectedValue.equals("") && (!argument.equals("") || menuItem.children != null)) {
		
          		/* the display time grows with the length of the text */
          		int showOptionAtTimes = 50 * selectedValue.length() + 750;
							// Display time is 50 ms per character plus 750 ms, e.g. a 10-character
							// text stays 1250 ms.
							if (itemList != null) owner.commonLibrary.showAlertOn(label, selectedValue, null, showOptionAtTimes, itemList);
						
          	}
						
          	shown = true;
          	
          }
        }
      } catch (final Exception e) {
      
        // Any exception reports its class and ends the thread for good.
        owner.commonLibrary.showAlert(e.getClass().toString(), "error in Item Wathcer Loop");
        break;
      }
    }
  }
}
