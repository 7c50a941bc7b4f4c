/*
 * Sends one text message through the wireless messaging API on a worker thread. `sendTo` either
 * starts `run` at once or first shows a confirmation form, depending on `useFormView`. `run` shows
 * a sending alert unless quiet mode is on, then sends or simulates the message and shows a result
 * alert. It waits until that alert has left the screen, then reports success or failure to
 * `SendingListener`. The flags `running`, `sending`, `quietMode` and `waitAlertPending` are
 * written by the worker thread and read from UI callbacks and the public status methods.
 */
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Smart sender
 * - The message status is notified to an external listener, not a graphical one
 * - It can send directly or show a form with the number and text to be
 * confirmed before sending.
 */
public final class SmsSender implements Runnable, CommandListener {
    private Display display;
    /**
     * Supplied by the caller. `lookup` falls back to the "KeyNotFound" entry.
     */
    private Hashtable texts;
    private String destination;
    private String messageText;
    private Form smsForm;
    /**
     * The screen shown after a successful send. `previousScreen` is the one showing when the send
     * was requested, and it is used for failures and for Back on the form.
     */
    private Displayable returnScreen;
    /**
     * Set by sendQuietly for that one send; cleared when the send has finished.
     */
    private boolean quietMode;
    private Displayable previousScreen;
    /**
     * Read by `sendTo`, so it must be set before a send to choose between direct sending and the
     * confirmation form.
     */
    private boolean useFormView;
    /**
     * Indicates that send connection is working
     */
    private boolean sending;
    /**
     * Indicates that: send process running, from notification to form view/result
     */
    private boolean running;
    private SendingListener callback;
    private boolean sendSucceeded;
    /**
     * Cleared by the first `run` once its own alert is up, and never set true again. The interim
     * wait alert can therefore only appear before the first run reaches that point.
     */
    private boolean waitAlertPending = true;
    private Alert waitAlert;
    private Alert resultAlert;
    /**
     * Adding this blank command to the sending alert replaces the alert's default dismiss command,
     * so the user cannot close it while the send runs.
     */
    private Command blankCommand;

    public SmsSender(Display display, SendingListener callback, Hashtable texts) {
        this.display = display;
        this.callback = callback;
        this.texts = texts;
        blankCommand = new Command(" ", Command.SCREEN, 0);
    }

    public final void setUseFormView(boolean useFormView) {
        this.useFormView = useFormView;
    }

    private Form getSmsForm() {
        if (smsForm == null) {
            smsForm = new Form(lookup("SmsToBeSent"));
            smsForm.addCommand(new Command(lookup("SendCmd"), Command.OK, 0));
            smsForm.addCommand(new Command(lookup("BackCmd"), Command.BACK, 0));
            smsForm.setCommandListener(this);
            // The form holds a single `StringItem` at index 0, which `sendTo` fills with the
            // number as label and the message as text.
            smsForm.append(new StringItem("", null));
            ((StringItem) smsForm.get(0)).setLayout(Item.LAYOUT_LEFT);
        }
        return smsForm;
    }

    // Uses the Hashtable
    private String lookup(String key) {
        String val = (String) texts.get(key);
        return (val == null) ? (String) texts.get("KeyNotFound") : val;
    }

    public final void send(String destination, String message) {
        // The screen current at the call becomes both the return screen and the previous screen.
        sendTo(destination, message, display.getCurrent());
    }

    public final void sendQuietly(String destination, String message, boolean silentSending) {
        // Quiet mode lasts only for this send. `run` clears it before notifying the callback.
        quietMode = silentSending;
        sendTo(destination, message, display.getCurrent());
    }

    public final void sendTo(String destination, String message, Displayable returnScreen) {
        this.destination = destination;
        this.messageText = message;
        this.returnScreen = returnScreen;
        previousScreen = display.getCurrent();

        // A null or empty number shows an error alert that stays until dismissed. No thread
        // starts, and the callback is never notified for this call.
        if (destination == null || destination.equals("")) {
            Alert a = new Alert("Error", "Sending SMS failed, Destionation number is empty", null, AlertType.ERROR);
            a.setTimeout(Alert.FOREVER);
            display.setCurrent(a, previousScreen);
            return;
        }
        if (!useFormView) {
            // The thread starts before the wait alert is considered. On the device family flagged
            // by `DeviceModel`, a wait alert is shown only if `run` has not yet cleared
            // `waitAlertPending`.
            Thread t = new Thread(this);
            t.start();
            if (DeviceModel.getInstance().isNokiaN91Family) {
                if (waitAlertPending && !quietMode) {
                    display.setCurrent(getWaitAlert());
                }
            }
            return;
        }
        ((StringItem) getSmsForm().get(0)).setLabel("To: " + destination + "\n");
        ((StringItem) getSmsForm().get(0)).setText(message);
        display.setCurrent(getSmsForm());
        return;
    }

    public final void run() {
        // Both flags are set inside the worker thread, so right after `start()` `isRunning` and
        // `isSending` may still return false.
        running = true;
        sending = true;

        Image image = null;
        if (!quietMode) {
            try {
                image = Image.createImage("/message.png");
            } catch (Exception e) {
            }
            Alert alert = new Alert(lookup("MsgIsSendingTitle"), "\n" + lookup("MsgIsSending"), image, null);
            alert.setTimeout(Alert.FOREVER);
            alert.setCommandListener(this);
            alert.addCommand(blankCommand);
            try {
                alert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
            } catch (IllegalArgumentException e) {
                // MicroEmulator refuses every gauge as an alert indicator; the alert then shows without one.
            }
            // Shows the sending alert with `previousScreen` queued behind it. The alert has no
            // timeout, so it stays until the result alert replaces it.
            display.setCurrent(alert, previousScreen);

        }
        waitAlertPending = false;
        Exception sendException = null;
        MessageConnection connection = null;
        try {
            String platform = DeviceModel.getInstance().platform;
            // A null platform means a real send. Otherwise, for example, "MyEmulateSMS" lowercases
            // to contain "emulatesms", so the send is simulated by a 1.5 s pause that counts as
            // success.
            boolean simulateSending = false;
            // on these emulator platforms sending is only simulated
            if (platform == null) {
                simulateSending = false;
            } else if (platform.equals("j2me")
                    || platform.equals("SunMicrosystems_wtk")
                    || (platform.toLowerCase()).indexOf("emulatesms") != -1) {
                simulateSending = true;
            }
            if (simulateSending) {
                try {
                    Thread.sleep(1500);
                } catch (Exception ignore) {
                }
            } else {
                String url = "sms://" + destination;

                // A real send opens an sms connection to the number, builds a text message, sends
                // it and closes the connection. On failure the connection is closed if it was
                // opened, and the exception is kept.
                connection = (MessageConnection) Connector.open(url);
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(messageText);
                connection.send(message);
                connection.close();
            }
        } catch (Exception ex) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ignore) {
                }
            }
            sendException = ex;
        }
        // Cleared before the result alert appears, so from here `isResultShowing` depends on the
        // alert being current.
        sending = false;
        if (sendException == null) {
            sendSucceeded = true;
        } else {
            sendSucceeded = false;
        }
        if (!quietMode) {
            String message;
            String title;
            AlertType alertType;

            int timeout;

            if (sendException == null) {
                title = lookup("MsgSentConfirmTitle");
                message = lookup("MsgSentConfirm");
                alertType = AlertType.CONFIRMATION;
                timeout = 2500;
            } else {
                title = lookup("MsgSendingFailedTitle");
                alertType = AlertType.ERROR;
                timeout = Alert.FOREVER;
                // Class names are compared exactly, so a subclass of `IOException` falls to the
                // last branch and shows its class name and message. Timeouts are 2500 ms on
                // success and 2000 ms when sending is not allowed; other failures stay until
                // dismissed.
                if (sendException.getClass().getName().equals("java.lang.SecurityException")) {
                    message = lookup("MsgSendingNotAllowed");
                    timeout = 2000;
                } else if (sendException.getClass().getName().equals("java.io.IOException")) {
                    message = lookup("MsgSendingIOError");
                } else {
                    message = sendException.getClass().getName() + " " + sendException.getMessage();
                }
            }
            resultAlert = new Alert(title, message, null, alertType);
            resultAlert.setTimeout(timeout);
            if (sendSucceeded) {
                // after a successful send, return to the caller's screen
                previousScreen = returnScreen;
            }
            display.setCurrent(resultAlert, previousScreen);
            // Polls every 100 ms until the target screen is shown after the result alert, or another
            // screen has taken the alert's place, so the callback runs only once the result has
            // left the display.
            while (!previousScreen.isShown() && display.getCurrent() == resultAlert) {
                try {
                    Thread.sleep(100);
                } catch (Exception ignore) {
                }
            }
        }
        // Reset before the callback, so a send started from the callback is visible unless
        // `sendQuietly` is used again.
        quietMode = false;
        // Runs on the worker thread with the outcome of this send, whether or not any alerts were
        // shown.
        callback.notifySendingProcesseFinished(sendSucceeded);
        running = false;
    }

    /**
     * Indicates that send process running and not finished
     * from notification to form view/result
     *
     * @return boolean indicates if process running and result not showed
     */
    public final boolean isResultShowing() {
        // True while the result alert is on screen or the connection is still working.
        return (display.getCurrent() == resultAlert || sending);
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == smsForm) {
            // OK on the form starts the same `run` as the direct path, and here the wait alert is
            // shown on every device. Any other command on the form returns to `previousScreen`
            // without sending.
            if (c.getCommandType() == Command.OK) {
                Thread t = new Thread(this);
                t.start();
                if (waitAlertPending && !quietMode) {
                    display.setCurrent(getWaitAlert());
                }
                return;
            }
            display.setCurrent(previousScreen);
        }
    }

    /**
     * True while the message connection is working
     *
     * @return boolean Indicates message is sending
     */
    public final boolean isSending() {
        return sending;
    }

    /**
     * @return the running
     */
    public final boolean isRunning() {
        return running;
    }

    private Alert getWaitAlert() {
        if (waitAlert == null) {
            // Created once and reused, with the default timeout.
            waitAlert = new Alert("Sending SMS", "Wait...", null, null);
        }
        return waitAlert;
    }
}
