import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * This class is a thread which checks for changes in form items.
 * If a changed is detected then referenced ItemStateListener's
 * itemStateChanged() method is called.
 * Noted that this class doesn't work with StringItem, DateField, and Gauge.
 */
public final class ItemChangeWatcher extends Thread {

    private Vector items;
    private Vector values;
    private final Class choiceGroupClass;
    private final Class textFieldClass;
    private ItemStateListener listener;
    /**
     * stopped and lock are static, so stopWatching() halts every watcher, and constructing any watcher
     * clears the flag for all of them.
     */
    private static volatile boolean stopped;
    private static Object lock = new Object();

    /**
     * Creates the watcher with a reference to
     * a ItemStateListener object.
     * @param l Object to call itemStateChanged() on
     */
    public ItemChangeWatcher(ItemStateListener l) {
        choiceGroupClass = ChoiceGroup.class;
        textFieldClass = TextField.class;

        listener = l;
        items = new Vector(10);
        values = new Vector(10);
        stopped = false;
        // The thread starts here, and fields added later are picked up on the next pass.
        start();
    }

    public final void addTextField(TextField txt) {
        items.addElement(txt);
        values.addElement(txt.getString());
    }

    public static void stopWatching() {
        stopped = true;
        // run() holds lock for its whole loop, so this empty block makes stopWatching() wait until the
        // running watcher has left its loop.
        synchronized (lock) {
        }
    }

    public final void run() {
        Item item;
        synchronized (lock) {
            while (!stopped) {
                try {
                    sleep(250);
                } catch (Exception e) {
                }
                // Rechecking after the sleep avoids one more pass once stop has been requested.
                if (stopped) {
                    break;
                }
                // values gets its entry after items, so this bound skips a field still being added.
                for (int i = 0; i < values.size(); i++) {
                    item = (Item) items.elementAt(i);
                    // check for changes
                    if (item.getClass() == textFieldClass) {
                        TextField t = (TextField) item;
                        String oldvalue = (String) values.elementAt(i);
                        String newvalue = t.getString();
                        if (!oldvalue.equals(newvalue)) {
                            listener.itemStateChanged(item);
                            // The value is re-read after the listener runs, so edits the listener
                            // makes to the field do not trigger another notification.
                            values.setElementAt(t.getString(), i);
                        }
                    }
                    if (item.getClass() == choiceGroupClass) {
                        ChoiceGroup c = (ChoiceGroup) item;
                        int oldvalue = ((Integer) values.elementAt(i)).intValue();
                        int newvalue = c.getSelectedIndex();
                        if (oldvalue != newvalue) {
                            listener.itemStateChanged(item);
                            values.setElementAt(new Integer(c.getSelectedIndex()), i);
                        }
                    }
                }
            }
        }
    }
}
