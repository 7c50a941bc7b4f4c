/*
 * Lets the user find a nearby Bluetooth device and start a service connection to it. The flow runs
 * from `startForm` through `nextCommand`, which checks that Bluetooth is on, then to `deviceList`,
 * where a GIAC inquiry fills the list through the `DiscoveryListener` callbacks. Choosing an entry
 * cancels any running inquiry and starts a `ServiceSearchThread`. `servicesDiscovered` keeps the
 * first record's connection URL, and `serviceSearchCompleted` either reports failure or starts a
 * `ServiceConnectTask`. `writeLine` and `readResponse` give collaborators a
 * carriage-return-terminated command exchange over `outStream` and `inStream`. `inquiryDone` and
 * `readyToConnect` are shared between UI commands and Bluetooth callbacks to decide what may run.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class BluetoothSearchScreen implements DiscoveryListener, CommandListener {
    /**
     * Filled by the constructor from the language-specific file and read only through `translate`.
     */
    private Hashtable resources = new Hashtable(40);
    UiHelper commonLib;
    Display display;
    private boolean arabic;
    private AppContext app;
    private Form infoForm;
    private Form waitForm;
    /**
     * Never assigned in this class, so the code using this screen must set it before `backCommand`
     * or `nextCommand` on it can be handled.
     */
    Form startForm;
    Displayable previousScreen;
    private Gauge progressGauge;
    private Command selectCommand;
    private Command searchCommand;
    Command backCommand;
    private Command clearSmscCommand;
    Command nextCommand;
    private StringItem statusItem;
    DiscoveryAgent discoveryAgent;
    OutputStream outStream;
    InputStream inStream;
    /**
     * Kept parallel to `deviceList`: index i in the list and element i here describe the same
     * device. `inquiryCompleted` relies on that alignment.
     */
    Vector foundDevices;
    List deviceList;
    /**
     * True whenever no inquiry is running, and only then is `cancelInquiry` skipped.
     */
    boolean inquiryDone = true;
    /**
     * Cleared when a service search starts and set again in `serviceSearchCompleted`, so repeated
     * selections during a search do not start a second one.
     */
    private boolean readyToConnect = true;
    public String connectionUrl;
    // buffer for one modem response
    private byte[] readBuffer = new byte[1000];
    /**
     * Used only in the "service not found" message, and never assigned in this class.
     */
    String serviceName;
    /**
     * Set by the clear command before the service search starts, and never reset here.
     */
    boolean clearRequested;
    private boolean pending = false;

    /**
     * Constructor
     *
     * @param appCont the application context that provides the display,
     *                the common library and the language setting
     */
    public BluetoothSearchScreen(AppContext appCont) {
        app = appCont;
        display = Display.getDisplay(appCont.getMideltObj());
        this.commonLib = appCont.getCommonLibraryObj();
        arabic = appCont.isArabicLangSelected();
        if (arabic) {
            commonLib.loadStrings("STCServices/SetSMSCNumViaBT_ar.txt", resources);
        } else {
            commonLib.loadStrings("STCServices/SetSMSCNumViaBT_en.txt", resources);
        }
        // The same list is reused for every search. `startInquiry` resets its title and contents
        // each time.
        deviceList = new List(translate("Searching"), Choice.IMPLICIT);
        selectCommand = new Command(translate("cmdSelect"), Command.SCREEN, 0);
        backCommand = new Command(translate("cmdBack"), Command.BACK, 0);
        nextCommand = new Command(translate("cmdNext"), Command.OK, 0);
        searchCommand = new Command(translate("cmdSearch"), Command.SCREEN, 0);
        clearSmscCommand = new Command(translate("cmdClearSMSC"), Command.SCREEN, 0);
        deviceList.addCommand(selectCommand);
        deviceList.addCommand(searchCommand);
        deviceList.addCommand(clearSmscCommand);
        deviceList.addCommand(backCommand);

        deviceList.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen) {
        if (screen == deviceList) {
            // Select, the implicit list selection and the clear command all lead to a service
            // search. With an empty list nothing happens.
            if (command == selectCommand || (command == List.SELECT_COMMAND) || command == clearSmscCommand) {
                if (deviceList.size() == 0) {
                    return;
                }
                if (command == clearSmscCommand) {
                    clearRequested = true;
                }
                // A running inquiry is cancelled first. Its callback then arrives with
                // `INQUIRY_TERMINATED` and sets `inquiryDone` back to true.
                if (!inquiryDone) {
                    discoveryAgent.cancelInquiry(this);
                }
                if (readyToConnect) {
                    readyToConnect = false;
                    new ServiceSearchThread(this).start();
                }
            }
            if (command == searchCommand) {
                startInquiry();
            }
            if (command == backCommand) {
                if (!inquiryDone) {
                    discoveryAgent.cancelInquiry(this);
                }
                display.setCurrent(startForm);
            }
        }
        if (screen == infoForm) {
            if (command == backCommand) {
                statusItem.setText("");
                display.setCurrent(deviceList);
            }
        }
        if (screen == startForm) {
            if (command == backCommand) {
                // A null `previousScreen` means there is nothing to return to, so Back on the
                // start form exits the application.
                if (previousScreen == null) {
                    app.closeApp();
                } else {
                    display.setCurrent(previousScreen);
                }
            }
            if (command == nextCommand) {
                boolean showError = false;
                String address = null;
                // Any exception, a null address or an empty address is treated as Bluetooth being
                // off. The alert is shown and the user stays on the start form.
                try {
                    address = LocalDevice.getLocalDevice().getBluetoothAddress();
                } catch (Exception ble) {
                    address = null;
                }
                if (address == null) {
                    showError = true;
                } else if (address.equals("")) {
                    showError = true;
                }
                if (showError) {
                    commonLib.showAlert(translate("Error"), translate("TurnOnBT"));
                    return;
                }

                // go to the device list
                display.setCurrent(deviceList);
                startInquiry();
            }
        }
    }

    final void writeLine(String command) {
        // Each command is sent as UTF-8 with a trailing carriage return, for example "AT" becomes
        // the three bytes of "AT\r".
        String line = command + "\r";
        try {
            outStream.write(line.getBytes("UTF-8"));
            outStream.flush();
        } catch (Exception e) {
            // Passes the caught exception on unchanged, checked or not. The `throw` keyword here
            // only satisfies the compiler, because the helper never returns.
            throw rethrowUnchecked(e);
        }
    }

    final String readResponse() {
        try {
            int bytesRead = 0;

            // A single read, so the response is whatever arrived in that one call, at most the
            // 1000 bytes of `readBuffer`.
            bytesRead = inStream.read(readBuffer);
            String response = new String(readBuffer, 0, bytesRead, "UTF-8");
            // check the response for an error message
            if (response.indexOf("ERROR") != -1) {
                throw new Exception("ATCmdErrorExceptionMsg");
            }
            return response;
        } catch (Exception e) {
            throw rethrowUnchecked(e);
        }
    }

    private void startInquiry() {
        try {
            deviceList.setTitle(translate("Searching"));
            // A new vector and an emptied list restart the index alignment for this search.
            foundDevices = new Vector();
            deviceList.deleteAll();

            discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();

            // Set before the inquiry starts, so a command arriving meanwhile knows to cancel it.
            inquiryDone = false;

            this.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);

            return;

        } catch (Exception e) {
            // Covers failures to get the local device or to start the inquiry. The list stays
            // empty with its "Searching" title.
            commonLib.showAlert(e.getMessage(), "Bluetooth system could not be initialized");
            return;
        }
    }

    // DiscoveryListener Methods

    public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass deviceClass) {
        // The device is stored before its list entry is appended, and both happen on every call,
        // which keeps the indexes matched.
        foundDevices.addElement(btDevice);
        String deviceName = null;
        try {
            // false asks for a cached name without contacting the device. If that fails or no
            // name is known, the address becomes the label.
            deviceName = btDevice.getFriendlyName(false);
        } catch (Exception sme) {
            deviceName = btDevice.getBluetoothAddress();
        }
        if (deviceName == null) {
            deviceName = btDevice.getBluetoothAddress();
        }

        deviceList.append(deviceName, null);
    }

    public final void inquiryCompleted(int discoveryType) {
        if (discoveryType == DiscoveryListener.INQUIRY_ERROR) {
            deviceList.setTitle("Search Fialed");
            commonLib.showAlert("Search Fialed", "INQUIRY_ERROR");
        }
        // entries still showing a 12-character address get another name lookup
        for (int i = 0; i < foundDevices.size(); i++) {
            // A 12-character label is taken to be a raw Bluetooth address written as 12 hex
            // digits, left there by `deviceDiscovered`, so the cached name is asked for again. A
            // real name of exactly 12 characters is also retried. Any failure, including a null
            // name rejected by `List.set`, leaves the entry unchanged.
            if (deviceList.getString(i).length() == 12) {
                try {
                    RemoteDevice rd = (RemoteDevice) foundDevices.elementAt(i);
                    deviceList.set(i, rd.getFriendlyName(false), null);
                } catch (Exception e) {
                }
            }
        }

        // The title reflects how the inquiry ended: cancelled by the user, or completed with an
        // alert prompting a choice.
        if (discoveryType == DiscoveryListener.INQUIRY_TERMINATED) {
            deviceList.setTitle(translate("SearchCanceled"));
        }

        if (discoveryType == DiscoveryListener.INQUIRY_COMPLETED) {
            deviceList.setTitle(translate("SelectDev"));
            commonLib.showAlertOn(translate("SearchFinished"), translate("SelectDevToSet"), AlertType.INFO, Alert.FOREVER, deviceList);
        }
        // Set last, after the list has been finalised, so a later Back or select skips
        // `cancelInquiry`.
        inquiryDone = true;
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        // Only the first record is used. The search is cancelled at once, and the URL is built
        // without authentication or encryption (security value 0) and without requiring the master
        // role.
        discoveryAgent.cancelServiceSearch(transID);
        connectionUrl = servRecord[0].getConnectionURL(0, false);
    }

    public final void serviceSearchCompleted(int transID, int responseCode) {
        // Set again in every outcome, so the user can retry a selection after a failure.
        readyToConnect = true;
        if (connectionUrl == null) {
            commonLib.showAlertOn(translate("ConnFailed"), translate("ServiceNotFound") + " " + serviceName, AlertType.ERROR, Alert.FOREVER, deviceList);
        } else {
            new ServiceConnectTask(this).start();
        }
    }

    final void showMessage(String title, String message) {
        // The form and its gauge are built once. Each call clears the form and rebuilds it as the
        // optional title, the running gauge, then the optional message.
        if (waitForm == null) {
            waitForm = new Form(translate("pleaseWait"));
            progressGauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        }
        waitForm.deleteAll();
        if (title != null) {
            commonLib.appendItem(null, title, waitForm);
        }
        waitForm.append(progressGauge);
        if (message != null) {
            commonLib.appendItem(null, message, waitForm);
        }
        display.setCurrent(waitForm);
    }

    /**
     * Uses the Hashtable for translation. Returns string indicating that fact
     * if value not found.
     */
    public final String translate(String key) {
        String str = (String) resources.get(key);
        // If both the key and "KeyNotFound" are absent, the result is null.
        return (str != null) ? str : (String) resources.get("KeyNotFound");
    }

    // lets checked exceptions pass through without a throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At call sites T is inferred as `RuntimeException`, so no throws clause is needed. The
        // cast is erased at runtime, and the original exception object is the one thrown.
        throw (T) thrown;
    }
}
