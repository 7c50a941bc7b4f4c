/*
 * Runs a menu-driven MIDlet for browsing service categories, reading their content pages and
 * sending preset SMS messages, in Arabic or English. The constructor starts a loader thread on
 * run(), which reads configuration and preferences, asks for a language through a start list or
 * uses the stored one, then loads locale strings and builds the main list behind a splash screen.
 * User input arrives through the two commandAction methods, which move between the main list,
 * lazily built per-category lists, the content form rendered by showContent, and the send-app and
 * settings forms. Language, ticker and icon state sit in shared fields that the screen builders
 * read, so toggleLanguage and updateTicker must also patch screens that already exist.
 */
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as the MIDlet, the loader thread body, the listener for screen and item commands, the
 * AppContext handed to helper screens, and the SendingListener told when an SMS send ends.
 */
public class STCServices extends MIDlet implements Runnable, CommandListener,
    ItemCommandListener, AppContext, SendingListener
{
    Display display;

    SmsSender messenger;
    /**
     * Stays null until run() reaches DeviceModel.getInstance(), so code reached before that point
     * must not read device flags.
     */
    private DeviceModel deviceModel;

    /**
     * Created lazily in run() or conveyEvent; destroyApp closes its connection field when one
     * exists.
     */
    private SmsReceiver smsReceiver;

    UiHelper commonLibrary;
    private AppPreferences appSettings;
    MenuLoader categoryStore;
    private SpecialFunctionScreens linkHandler;
    /**
     * Created at the start of buildMainDisplay, so it exists whenever the main list exists, and is
     * passed to the about screen and the SMS receiver.
     */
    private ActivationController startupChecker;
    private BluetoothSearchScreen bluetoothHelper;
    private SplashCanvas splashScreen;
    private AboutScreen aboutDialog;

    /**
     * Shared key/value table: run() loads Config.txt into it first, then loadLocale adds the
     * language files on top, so a locale key can override a config key of the same name. getValue
     * reads from it.
     */
    private Hashtable localeStrings = new Hashtable(40);
    /**
     * Language flag read by every label and title choice; true selects a node's title/text/command
     * fields, false selects description/value/argument.
     */
    boolean arabicSelected;

    // Commands
    private Command okCommand;
    private Command backCommand;
    private Command selectCommand;
    private Command aboutCommand;
    private Command exitCommand;
    private Command mainMenuCommand;
    private Command sendAppCommand;
    private Command arabicCommand;
    private Command englishCommand;
    private Command settingsCommand;
    private Command arabicTextColorCommand;
    private Command setSmscCommand;
    private Command openLinkCommand;
    private Command callCommand;
    private Command sendSmsCommand;
    private Command queryVersionCommand;
    /**
     * Handled in commandAction(Command, Displayable) by storing a fixed activated version string
     * before the normal dispatch continues.
     */
    private Command newVersionCommand = new Command("SetNewVersionAva",
        Command.SCREEN, 0);

    private List startList;
    private Form detailForm;
    /**
     * Each element is an Object[] of {StringItem, target string} added by showContent, so item
     * commands can map the pressed link back to its target; cleared each time the content form is
     * rebuilt.
     */
    private Vector linkItems = new Vector(10);
    /**
     * Screen remembered after a successful send and restored by startApp when the MIDlet is
     * resumed.
     */
    private Displayable pendingDisplay;
    private Form sendForm;
    private Form confirmSendForm;
    private Form settingsForm;
    /**
     * Screen that was current when settings opened; leaving settings returns here, or rebuilds the
     * content page if it was detailForm.
     */
    private Displayable returnDisplay;
    private TextField phoneNumberField;
    private ChoiceGroup smsConfirmChoice;
    private ChoiceGroup colorChoice;
    /**
     * Set in run() only for some Nokia S60 variants; controls whether the Arabic text colour
     * option and command are offered.
     */
    private boolean showColorOption;
    /**
     * Tells run() which work to do: 1 for the first load from the constructor, 2 after a language
     * is picked on the start list; any other value makes run() return early.
     */
    private int startPhase = 0;
    /**
     * Set just before the send-app SMS goes out so that notifySendingProcesseFinished ignores that
     * one success and leaves the display alone.
     */
    private boolean skipNotification;

    private Image sendSmsIcon;
    private Image infoIcon;
    private Image arrowIcon;
    private Image tvIcon;

    private String sendAppMessage;
    boolean destroyed;

    /**
     * Order matters: index i here, categories[i] and row i of mainList refer to the same category,
     * and commandAction uses the selected row index to pick both the node and the file to load.
     */
    private String[] categoryFiles = {"ALJAWAL.md", "Internet.md", "ALHATIF.md", "Qitaf.md","BusinessServices.md"};

    private Ticker ticker;

    // Base list objects
    private List mainList;
    MenuNode currentCategory;
    private MenuNode selectedCategory;
    /**
     * Root node per category file, filled by createMainList; a root whose children are still null
     * has only its header loaded.
     */
    private MenuNode[] categories;

    public STCServices()
    {
        display = Display.getDisplay(this);
        commonLibrary = new UiHelper(this);

        // A malformed version shows an error alert and returns before the splash or loader thread
        // start, so the app never reaches the main list.
        if (!UiHelper.isVersionString(commonLibrary.getVersion()))
        {
            StringBuffer sb = new StringBuffer()
                .append("Invalid client version \"")
                .append(commonLibrary.getVersion()).append("\"");

            commonLibrary.showErrorAlert("App Construct", sb.toString(), true);

            return;
        }

        // On a failed install check, destroyApp runs with appSettings and smsReceiver still null,
        // so it only marks the MIDlet destroyed and exits.
        if (!commonLibrary.isValidInstall())
        {
            destroyApp(true);
            return;
        }

        splashScreen = new SplashCanvas(display);

        // The splash is shown first; the loader thread later hands it the next screen through
        // setNextDisplayable.
        splashScreen.startSplash(1500);

        Thread loader = new Thread(this);
        // Phase 1 must be set before start() so the new thread sees the first-load branch in
        // run().
        startPhase = 1;
        loader.start();
    }

    /**
     * Loads the language file chosen by arabicSelected from two locations, first the root name
     * then the copy under STCServices/, both into localeStrings. It returns true only if both
     * loads succeed; a failure in either shows a fatal error alert and returns false.
     */
    private boolean loadLocale()
    {
        String resourceFile;

        if (arabicSelected)
        {
            resourceFile = "Locale_ar.txt";
        }
        else
        {
            resourceFile = "Locale_en.txt";
        }

        if (commonLibrary.loadStrings(resourceFile, localeStrings)
            && commonLibrary.loadStrings(new StringBuffer().append("STCServices/")
                .append(resourceFile).toString(), localeStrings))
        {
            return true;
        }

        commonLibrary.showErrorAlert(null, "error occurred in loadingLocale file", true);

        return false;
    }

    /**
     * Builds the commands, the SMS sender, the menu loader, the ticker and the list icons, then
     * returns the main list. It returns null on unsupported devices after switching to SMSC setup,
     * and run() then skips the rest of startup.
     */
    private Displayable buildMainDisplay()
    {
        startupChecker = new ActivationController(this);

        if (UiHelper.isUnsupportedDevice())
        {
            splashScreen.cancelSplash();
            startupChecker.showSmscSetup();
            return null;
        }

        // Command labels come from localeStrings, so loadLocale must have run before this method;
        // a missing key yields the KeyNotFound text.
        okCommand = new Command(getValue("OKCmd"), Command.OK, 0);

        backCommand = new Command(getValue("BackCmd"), Command.BACK, 0);

        selectCommand = new Command(getValue("SelectCmd"), Command.OK, 0);

        aboutCommand = new Command(getValue("AboutCmd"), Command.HELP, 0);

        // Sony Ericsson devices get a BACK-typed exit command, other devices an EXIT-typed one.
        if (deviceModel.isSonyEricsson)
        {
            exitCommand = new Command(getValue("ExitCmd"), Command.BACK, 0);
        }
        else
        {
            exitCommand = new Command(getValue("ExitCmd"), Command.EXIT, 0);
        }

        openLinkCommand = new Command(getValue("cmdOpenHyperLink"), Command.ITEM, 0);
        callCommand = new Command(getValue("cmdCall"), Command.ITEM, 0);

        sendSmsCommand = new Command(getValue("cmdSend"), Command.ITEM, 0);

        mainMenuCommand = new Command(getValue("cmdMMShort"), getValue("cmdMainMenu"),
            Command.SCREEN, 0);

        messenger = new SmsSender(display, this, localeStrings);
        // The sender starts with the stored choice of showing the SMS text before sending; the
        // settings form later updates it.
        messenger.setUseFormView(appSettings.isShowSmsBeforeSend());

        categoryStore = new MenuLoader((byte) 20);

        // The ticker is created here, before createMainList, so the main list picks it up when it
        // is built.
        initTickerIfTextExist();

        try
        {
            sendSmsIcon = Image.createImage("/SendSMS.png");
            tvIcon = Image.createImage("/TV.png");
            infoIcon = Image.createImage("/InfoAr.png");
            arrowIcon = Image.createImage("/ArrowAr.png");

            // The icon files are drawn for Arabic; in English they are mirrored horizontally so
            // the info and arrow icons point the other way.
            if (!arabicSelected)
            {
                infoIcon = Image.createImage(infoIcon, 0, 0, infoIcon
                    .getWidth(), infoIcon.getHeight(), Sprite.TRANS_MIRROR);

                arrowIcon = Image.createImage(arrowIcon, 0, 0, arrowIcon
                    .getWidth(), arrowIcon.getHeight(), Sprite.TRANS_MIRROR);
            }
        }
        catch (Exception e)
        {
        }

        return createMainList();
    }

    /**
     * Shows nothing on the first start, since the splash drives the display; after a send left the
     * app in the background, it brings back the screen saved in pendingDisplay.
     */
    public void startApp()
    {
        if (pendingDisplay != null) {
            display.setCurrent(pendingDisplay);
        }
    }

    public void pauseApp()
    {
    }

    /**
     * Saves settings and closes the SMS receiver connection when they exist, then marks the MIDlet
     * destroyed and notifies the platform; close errors are ignored so exit always proceeds.
     */
    public void destroyApp(boolean unconditional)
    {
        if (appSettings != null) {
            appSettings.saveSettings();
        }
        if (smsReceiver != null && smsReceiver.connection != null) {
            try {
                smsReceiver.connection.close();
            }
            catch (Exception e) {
            }
        }

        destroyed = true;
        notifyDestroyed();
    }

    /**
     * Called when a send completes. Failures are ignored; a success consumes the skipNotification
     * flag if set, otherwise saves the current screen for startApp and, on S60, clears the display
     * to send the app to the background.
     */
    public void notifySendingProcesseFinished(boolean success)
    {
        if (success)
        {
            if (skipNotification)
            {
                skipNotification = false;
                return;
            }

            pendingDisplay = display.getCurrent();

            if (deviceModel.isS60)
            {
                display.setCurrent(null);
            }

        }
    }

    /**
     * Handles the default commands of link items on the content form. It finds the StringItem in
     * linkItems, then sends an SMS for sms: targets or hands any other target to platformRequest;
     * input is ignored while a send is running.
     */
    public void commandAction(Command c, Item item)
    {
        if (messenger != null && messenger.isRunning()) {
            return;
        }
        
        if ((c == openLinkCommand) || (c == sendSmsCommand) || (c == callCommand))
        {
            for (int i = 0; i < linkItems.size(); i++)
            {
                Object[] record = (Object[]) linkItems.elementAt(i);

                StringItem thisItem = (StringItem) record[0];

                if (thisItem == item)
                {
                    String target = (String) record[1];

                    String smsPrefix = "sms:";

                    // An sms: target is split at the first '?': for "sms:900?body=Hi", the
                    // recipient is substring(4, 7) = "900" and the body starts at 7 + 5 + 1 = 13,
                    // giving "Hi". The target is assumed to contain '?' and "body=" right after
                    // it.
                    if (target.startsWith(smsPrefix))
                    {
                        int questionMark = target.indexOf('?');
                        String receipient = target.substring(smsPrefix.length(), questionMark);
                        String messagePrefix = "body=";
                        String smsMessage = target.substring(questionMark
                            + messagePrefix.length() + 1);

                        messenger.send(receipient, smsMessage);
                    }
                    else
                    {
                        try
                        {
                            // platformRequest returns true when the MIDlet must exit before the
                            // request can run, in which case the app closes itself.
                            if (platformRequest(target))
                            {
                                closeApp();
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception from the request, such as a denied permission, is
                            // reported with a localized alert instead of reaching the caller.
                            commonLibrary.showAlert(getValue("OpenURLPermissionErrorTitle"),
                                getValue("OpenURLPermissionError"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches every screen command. Input is dropped while an SMS is being sent. Checks run one
     * after another rather than as an else chain, so a command can match several blocks; for
     * example mainMenuCommand and the language and settings commands work from any screen. Any
     * exception is reported quietly so the UI stays up.
     */
    public void commandAction(Command c, Displayable d)
    {
        try
        {
            if (messenger != null && messenger.isSending())
            {
                return;
            }
            if (c==newVersionCommand) {
                appSettings.setAppActivatedVersion("2.65.01");
            }
            // The start list is built in run() with plain "Ok" and "Exit" labels, so it is matched
            // by label here; selecting a row starts the phase 2 loader thread, which reads the
            // chosen row.
            if (d == startList)
            {
                if (c.getLabel().equals("Exit"))
                {
                    destroyApp(true);
                    return;
                }
                else if (c.getLabel().equals("Ok")
                    || (c == List.SELECT_COMMAND))
                {
                    Thread loader = new Thread(this);
                    startPhase = 2;
                    loader.start();
                    return;
                }
                return;
            }

            if (d == mainList)
            {
                if ((c == List.SELECT_COMMAND) || (c == selectCommand))
                {
                    int selectedIndex = mainList.getSelectedIndex();

                    // Rows of mainList line up with categories and categoryFiles by index.
                    currentCategory = categories[selectedIndex];
                    // A category whose children are null has not had its tree loaded yet.
                    if (currentCategory.children == null)
                    {
                        String file = categoryFiles[selectedIndex];

                        // On these device families the tree is loaded on the event thread and the
                        // list shown at once; elsewhere LoadingThread loads the file off the event
                        // thread.
                        if ((deviceModel.isS60) || (deviceModel.isSonyEricssonSpecial) ||
                            (deviceModel.isNokiaCommunicator))
                        {
                            categoryStore.loadMenuTree(currentCategory, file);
                            display.setCurrent(getCategoryList(currentCategory));
                        }
                        else
                        {
                            new LoadingThread(this, file).start();
                        }
                        return;
                    }
                    else
                    {
                        display.setCurrent(getCategoryList(currentCategory));
                        // Revisiting a loaded category always resets the selection to its first
                        // row.
                        currentCategory.menuList.setSelectedIndex(0, true);
                        return;
                    }
                }
                else if (c == exitCommand)
                {
                    destroyApp(true);
                    return;
                }
                else if (c == aboutCommand)
                {
                    // The about screen is built once and reuses the screen that was current at
                    // that time as its return target.
                    if (aboutDialog == null)
                    {
                        aboutDialog = new AboutScreen(this, display.getCurrent(),
                            startupChecker);
                    }

                    aboutDialog.show();
                }

                if (c == sendAppCommand)
                {
                    // The send-app form is built once and reused; its phone field keeps its text
                    // until Back clears it.
                    if (sendForm == null)
                    {
                        sendForm = new Form(getValue("SendAppCmd"));
                        sendForm.setCommandListener(this);

                        sendForm.addCommand(okCommand);
                        sendForm.addCommand(backCommand);

                        String message = getValue("YouCan");

                        commonLibrary.appendItem(null, message, sendForm);

                        phoneNumberField = new TextField(getValue("SelectMN"),
                            null, 14, TextField.PHONENUMBER);

                        commonLibrary.appendField(phoneNumberField, sendForm);
                    }
                    display.setCurrent(sendForm);
                    return;
                }
                else if (c == setSmscCommand)
                {
                    showBluetoothHelp();
                    return;
                }
                else if (c == queryVersionCommand)
                {
                  // Sends the fixed text QueryClient to the short number 902 through the SMS
                  // sender.
                  messenger.send("902", "QueryClient");

                }
            }

            // Handles commands on the list of the category currently shown; currentCategory tracks
            // the node whose list is on screen.
            if ((currentCategory != null) && (d == currentCategory.menuList))
            {
                if ((c == List.SELECT_COMMAND) || (c == selectCommand))
                {
                    selectedCategory = currentCategory.children[currentCategory.menuList
                        .getSelectedIndex()];

                    // Command nodes go to SpecialFunctionScreens first; if it handles the node
                    // this returns, otherwise the node is treated like a plain entry below.
                    if (selectedCategory.isCommand())
                    {
                        if (linkHandler == null)
                        {
                            linkHandler = new SpecialFunctionScreens(this,
                                messenger, categoryStore);
                        }

                        List sender = selectedCategory.parent.menuList;

                        if (linkHandler.showSpecialFunction(selectedCategory,
                            sender))
                        {
                            return;
                        }
                    }

                    // A node with children is a submenu: it becomes currentCategory and its list
                    // opens on the first row.
                    if (selectedCategory.children != null)
                    {
                        currentCategory = selectedCategory;

                        display.setCurrent(getCategoryList(currentCategory));

                        currentCategory.menuList.setSelectedIndex(0, true);
                    }
                    else
                    {
                        String smsText;
                        String content;
                        String title;

                        // Leaf fields are chosen by language: Arabic uses command, text and title,
                        // English uses argument, value and description.
                        if (arabicSelected)
                        {
                            smsText = selectedCategory.command;
                            content = selectedCategory.getText();
                            title = selectedCategory.title;
                        }
                        else
                        {
                            smsText = selectedCategory.argument;
                            content = selectedCategory.getValue();
                            title = selectedCategory.description;
                        }

                        // A leaf with SMS text is an SMS shortcut: getLabel() is the recipient and
                        // the per-language command field is the message text, matching
                        // send(recipient, text). A leaf with neither SMS text nor content shows an
                        // "under development" notice.
                        if ((!smsText.equals(""))
                            && (!selectedCategory.isCommand()))
                        {
                            String recipient = selectedCategory.getLabel();

                            messenger.send(recipient, smsText);
                        }
                        else if (content.equals(""))
                        {
                            commonLibrary.showAlertWithType(title, getValue("UnderDev"),
                                AlertType.INFO, Alert.FOREVER, false);
                        }
                        else
                        {
                            showContent(title, content);
                        }
                    }
                }
                // Back walks up one level through parent links; from a top-level category it
                // returns to the main list.
                if (c == backCommand)
                {
                    if (currentCategory.parent != null)
                    {
                        currentCategory = currentCategory.parent;
                        display.setCurrent(getCategoryList(currentCategory));
                    }
                    else
                    {
                        display.setCurrent(mainList);
                    }
                }
            }

            // Back from the content page returns to the list of the category it was opened from.
            if ((d == detailForm) && (c == backCommand))
            {
                display.setCurrent(getCategoryList(currentCategory));
            }

            if (c == mainMenuCommand)
            {
                display.setCurrent(mainList);
            }

            if ((c == arabicCommand) || (c == englishCommand))
            {
                toggleLanguage();
            }

            // Both the settings command and the Arabic text colour command open the same settings
            // form.
            if ((c == settingsCommand) || (c == arabicTextColorCommand))
            {
                returnDisplay = display.getCurrent();

                // The form is built once; the colour choice exists only if showColorOption was
                // true on first build.
                if (settingsForm == null)
                {
                    settingsForm = new Form(getValue("Settings"));
                    settingsForm.setCommandListener(this);
                    settingsForm.addCommand(backCommand);

                    if (showColorOption)
                    {
                        colorChoice = new ChoiceGroup(getValue("ArabicTextColor"),
                            Choice.POPUP);

                        colorChoice.append(getValue("Black"), null);
                        colorChoice.append(getValue("White"), null);

                        settingsForm.append(colorChoice);
                    }
                    smsConfirmChoice = new ChoiceGroup(getValue("ShowSmsContentBeforeSend"),
                        Choice.POPUP);

                    smsConfirmChoice.append(getValue("NoCmd"), null);
                    smsConfirmChoice.append(getValue("YesCmd"), null);

                    settingsForm.append(smsConfirmChoice);
                }
                display.setCurrent(settingsForm);

                // The choice groups are set from stored settings every time the form opens, so
                // leaving without saving does not keep stale selections.
                try
                {
                    if (colorChoice != null)
                    {
                        int textColor = appSettings.getArabicTextImageColor();

                        // Only opaque black (0xFF000000) selects index 0; any other stored colour
                        // shows White.
                        if (textColor == 0xFF000000)
                        {
                            colorChoice.setSelectedIndex(0, true);
                        }
                        else
                        {
                            colorChoice.setSelectedIndex(1, true);
                        }

                    }

                    boolean showSms = appSettings.isShowSmsBeforeSend();

                    if (showSms)
                    {
                        smsConfirmChoice.setSelectedIndex(1, true);
                    }
                    else
                    {
                        smsConfirmChoice.setSelectedIndex(0, true);
                    }
                }
                catch (Exception e)
                {
                    commonLibrary.reportException(e);
                }
            }

            if (d == sendForm)
            {
                if (c == okCommand)
                {
                    // Numbers shorter than 10 characters are rejected with an alert and the form
                    // stays open.
                    if (phoneNumberField.getString().length() < 10)
                    {
                        commonLibrary.showAlert(sendForm.getTitle(),
                            getValue("InvalidMN"));

                        return;
                    }
                    if (confirmSendForm == null)
                    {
                        confirmSendForm = new Form(getValue("SendAppCmd"));
                        confirmSendForm.addCommand(okCommand);
                        confirmSendForm.addCommand(backCommand);
                        confirmSendForm.setCommandListener(this);
                    }
                    display.setCurrent(confirmSendForm);

                    // The message is the localized send-app text followed by a newline and the
                    // update URL from settings.
                    String URL = appSettings.getUpdateClientUrl();

                    sendAppMessage = new StringBuffer().append(getValue("SendAppMsg"))
                        .append("\n").append(URL).toString();

                    // The confirm form is cleared and refilled on every OK so it shows the current
                    // number and message.
                    confirmSendForm.deleteAll();

                    String fullMessage = new StringBuffer().append(getValue("MsgToSend"))
                        .append(" ").append(phoneNumberField.getString()).append(" :")
                        .toString();

                    commonLibrary.appendItem(fullMessage, sendAppMessage, confirmSendForm);

                    // On these Nokia families in Arabic, an empty StringItem is appended after the
                    // message.
                    if (deviceModel.isNokiaN70Family || deviceModel.isS60Supported)
                    {
                        if (arabicSelected)
                        {
                            confirmSendForm.append(new StringItem("", ""));
                        }
                    }
                }

                if (c == backCommand)
                {
                    phoneNumberField.setString("");
                    display.setCurrent(mainList);
                }
            }

            if (d == confirmSendForm)
            {
                if (c == okCommand)
                {
                    // Set before sendTo so the success callback for this send does not clear the
                    // display; the sender is given mainList as a target screen.
                    skipNotification = true;
                    messenger.sendTo(phoneNumberField.getString(),
                        sendAppMessage, mainList);
                }

                if (c == backCommand)
                {
                    display.setCurrent(sendForm);
                }
            }

            // Leaving settings through Back is the only place the choices are saved; index 0 maps
            // to opaque black and index 1 to opaque white, and the second choice maps index 1 to
            // showing the SMS before sending.
            if ((d == settingsForm) && (c == backCommand))
            {
                try
                {
                    if (colorChoice != null)
                    {
                        if (colorChoice.getSelectedIndex() == 0)
                        {
                            appSettings.setArabicTextImageColor(0xFF000000);
                        }
                        else
                        {
                            appSettings.setArabicTextImageColor(0xFFFFFFFF);
                        }
                    }

                    boolean showSms = smsConfirmChoice.getSelectedIndex() != 0;

                    appSettings.setShowSmsBeforeSend(showSms);

                    if (messenger != null)
                    {
                        messenger.setUseFormView(showSms);
                    }
                }
                catch (Exception e)
                {
                    // If saving fails the exception is reported and the form stays on screen.
                    commonLibrary.reportException(e);
                    return;
                }

                // The content page is rebuilt rather than just shown so it picks up the new text
                // colour; it uses the row still selected in the current category list.
                if (returnDisplay == detailForm)
                {
                    MenuNode thisItem = currentCategory.children[currentCategory.menuList
                        .getSelectedIndex()];

                    String content;
                    String title;

                    if (arabicSelected)
                    {
                        content = thisItem.getText();
                        title = thisItem.title;
                    }
                    else
                    {
                        content = thisItem.getValue();
                        title = thisItem.description;
                    }

                    showContent(title, content);
                }
                else
                {
                    display.setCurrent(returnDisplay);
                }
            }
        }
        catch (Exception e)
        {
            commonLibrary.reportExceptionQuietly(e);
        }
    }

    /**
     * Renders a content page into detailForm, turning inline tags of the form {{< Type attr="..."
     * />}} into form items. Link and Image tags split the text: the text before the tag is
     * appended, then the link or image, and scanning restarts on the rest. WritePhoneIMEI is
     * replaced in place; unknown or malformed tags are left in the text.
     */
    private void showContent(String title, String content)
    {
        // The form is reused except on the Sony Ericsson special family, where a new one is built
        // for every page.
        if (detailForm == null || deviceModel.isSonyEricssonSpecial)
        {
            detailForm = new Form("");
            detailForm.addCommand(backCommand);

            detailForm.addCommand(mainMenuCommand);

            if (arabicSelected)
            {
                detailForm.addCommand(englishCommand);
            }
            else
            {
                detailForm.addCommand(arabicCommand);
            }

            if (showColorOption)
            {
                detailForm.addCommand(arabicTextColorCommand);
            }

            detailForm.setCommandListener(this);
        }
        detailForm.setTitle(title);

        detailForm.deleteAll();
        // linkItems is cleared with the form so item commands only match links on the current
        // page.
        linkItems.removeAllElements();

        String hyperLinkStart = "{{<";
        String tagEnd = "/>}}";

        int searchStartIndex = 0;

        int tagStartIndex;

        while ((tagStartIndex = content.indexOf(hyperLinkStart,
            searchStartIndex)) != -1)
        {
            int tagEndIndex = content.indexOf(tagEnd, tagStartIndex);

            // With no closing marker, the search jumps to the last character; a three-character
            // opening marker cannot start there, so the loop ends and the remaining text is shown
            // as is.
            if (tagEndIndex == -1)
            {
                searchStartIndex = content.length() - 1;

                continue;
            }

            int realTagEndIndex = tagEndIndex + tagEnd.length();

            int openingContent = tagStartIndex + hyperLinkStart.length();
            int closingContent = realTagEndIndex - tagEnd.length();

            String tagContent = content.substring(openingContent, closingContent);
            try
            {
                while (tagContent.startsWith(" "))
                {
                    tagContent = tagContent.substring(1);
                }

                // The tag type is the word before the first space after trimming leading spaces; a
                // tag with no space makes substring throw, and the catch below skips that tag.
                int finishIndex = tagContent.indexOf(" ");

                String tagType = tagContent.substring(0, finishIndex);

                if ((tagType.equals("Link")) || (tagType.equals("Image")))
                {
                    int replaceStartIndex = tagStartIndex;

                    // A newline right before the tag is dropped so the text item does not end with
                    // a blank line.
                    if (replaceStartIndex != 0)
                    {
                        if (content.charAt(replaceStartIndex - 1) == '\n')
                        {
                            replaceStartIndex--;
                        }
                        String textBeforeTag = content.substring(0, replaceStartIndex);

                        commonLibrary.appendItem(null, textBeforeTag, detailForm);
                    }

                    if (tagType.equals("Link"))
                    {
                        String url = extractAttribute(tagContent, "url");
                        if (url == null) {
                            throw new Exception("No url value found");
                        }

                        String text = extractAttribute(tagContent, "text");
                        if (text == null) {
                            throw new Exception("No text value found");
                        }

                        StringItem thisItem = commonLibrary.addTextItem(null, text, detailForm, true);
                        // The link target prefix chooses the default command: sms: sends a
                        // message, tel: calls, anything else opens through the platform; item
                        // commandAction treats call and open the same way.
                        if (url.startsWith("sms:")) {
                            thisItem.setDefaultCommand(sendSmsCommand);
                        }
                        else if (url.startsWith("tel:")) {
                            thisItem.setDefaultCommand(callCommand);
                        }
                        else
                        {
                            thisItem.setDefaultCommand(openLinkCommand);
                        }
                        thisItem.setItemCommandListener(this);

                        linkItems.addElement(new Object[] {thisItem, url});
                    }
                    if (tagType.equals("Image"))
                    {
                        Image logo = null;
                        String file = extractAttribute(tagContent, "file");
                        if (file == null) {
                            throw new Exception("No file value found");
                        }
                        try
                        {
                            // Relative image names are looked up under /MD_Images/; a missing
                            // image is replaced by a text item naming the file.
                            if (!file.startsWith("/")) {
                                file = new StringBuffer().append("/MD_Images/").append(file).toString();
                            }
                            logo = Image.createImage(file);
                            detailForm.append(new ImageItem(null, logo,
                                ImageItem.LAYOUT_CENTER |
                                    ImageItem.LAYOUT_NEWLINE_AFTER,
                                file));
                        }
                        catch (Exception fileErr)
                        {
                            StringBuffer sb = new StringBuffer().append(
                                "Image file \"").append(file).append(
                                "\" not found");

                            commonLibrary.appendItem(sb.toString(), null, detailForm);
                        }
                    }
                    // After a Link or Image tag, content becomes the text after the tag, minus one
                    // leading newline, and scanning restarts at 0 because the earlier text has
                    // already been appended.
                    int remainingStartIndex = realTagEndIndex;

                    if (realTagEndIndex == content.length())
                    {
                        content = "";
                    }
                    else
                    {
                        if (content.charAt(remainingStartIndex) == '\n')
                        {
                            remainingStartIndex++;
                        }

                        content = content.substring(remainingStartIndex);
                    }
                    searchStartIndex = 0;

                    continue;
                }
                // Without an IMEI the tag is replaced by an empty string; otherwise by the tag's
                // text attribute, a newline and the IMEI. Scanning resumes at the same position,
                // so the inserted text is scanned too.
                if (tagType.equals("WritePhoneIMEI"))
                {
                    String before = content.substring(0, tagStartIndex);
                    String after = content.substring(realTagEndIndex);

                    String imei = "";

                    if (deviceModel.getImei() != null)
                    {
                        String headText = extractAttribute(tagContent,
                            "text");

                        imei = new StringBuffer().append(headText).append(
                            "\n").append(deviceModel.getImei()).toString();
                    }

                    content = new StringBuffer().append(before).append(imei)
                        .append(after).toString();

                    searchStartIndex = tagStartIndex;
                }
                else
                {
                    // Unknown tag types stay in the text and scanning continues after them.
                    searchStartIndex = realTagEndIndex;
                }
            }
            catch (Exception e)
            {
                searchStartIndex = realTagEndIndex;
            }
        }
        // Whatever text remains after the last Link or Image tag becomes the final item.
        if (!content.equals(""))
        {
            commonLibrary.appendItem(null, content, detailForm);
        }

        // On the N91 family the first item is focused with setCurrentItem, which also makes the
        // form current; other devices just show the form.
        if ((deviceModel.isNokiaN91Family) && (detailForm.size() > 0))
        {
            display.setCurrentItem(detailForm.get(0));
        }
        else
        {
            display.setCurrent(detailForm);
        }
    }

    /**
     * Returns the quoted value after the first occurrence of attribute, skipping its name plus two
     * characters for the equals sign and quote: in Link url="tel:100" text="Call", url yields
     * tel:100. Returns null if the name is absent; a missing closing quote makes substring throw.
     */
    private static String extractAttribute(String openingHyperLinkTag,
        String attribute)
    {
        int startIndex = openingHyperLinkTag.indexOf(attribute);
        if (startIndex == -1) {
            return null;
        }
        startIndex += (attribute.length() + 2);

        int finishIndex = openingHyperLinkTag.indexOf('"', startIndex);

        return openingHyperLinkTag.substring(startIndex, finishIndex);
    }

    /**
     * Builds the main list once and returns the cached list afterwards; on any error it shows a
     * fatal alert and returns null, which stops startup in run().
     */
    private List createMainList()
    {
        if (mainList == null)
        {
            try
            {
                if (arabicSelected)
                {
                    mainList = new List(getValue("AppName"), Choice.IMPLICIT);
                }
                else
                {
                    mainList = new List(getValue("AppName"), Choice.IMPLICIT);
                }
                if (categories == null) {
                    categories = new MenuNode[categoryFiles.length];
                }
                for (int i = 0; i < categoryFiles.length; i++)
                {
                    // Only each category's root header is read here; the full tree of the first
                    // category is loaded just below, the others when first opened.
                    categories[i] = categoryStore.loadRootItem(categoryFiles[i]);

                    String title;

                    if (arabicSelected)
                    {
                        title = categories[i].title;
                    }
                    else
                    {
                        title = categories[i].description;
                    }

                    mainList.append(title, null);
                }
                categoryStore.loadMenuTree(categories[0], categoryFiles[0]);

                mainList.addCommand(selectCommand);
                mainList.addCommand(aboutCommand);

                settingsCommand = new Command(getValue("Settings"),
                    Command.SCREEN, 0);

                arabicTextColorCommand = new Command(getValue("cmdArabicTextColor"),
                    Command.SCREEN, 0);

                mainList.addCommand(settingsCommand);
                sendAppCommand = new Command(getValue("SendAppCmd"),
                    Command.SCREEN, 0);

                mainList.addCommand(sendAppCommand);

                setSmscCommand = new Command(getValue("cmdSetSMSC"),
                    Command.SCREEN, 0);

                mainList.addCommand(setSmscCommand);

                mainList.addCommand(exitCommand);

                // The language switch commands keep fixed labels in their own language, and only
                // the command for the other language is attached.
                englishCommand = new Command("English", Command.SCREEN, 0);
                arabicCommand = new Command("عربي", Command.SCREEN, 0);

                if (arabicSelected)
                {
                    mainList.addCommand(englishCommand);
                }
                else
                {
                    mainList.addCommand(arabicCommand);
                }
                queryVersionCommand = new Command("Query latest ver.",Command.SCREEN, 0);
                mainList.setCommandListener(this);

                if (ticker != null)
                {
                    mainList.setTicker(ticker);
                }
            }
            catch (Exception e)
            {
                commonLibrary.showErrorAlert("Error Creating Main list", e
                    .getClass().toString(), true);

                return null;
            }
        }
        return mainList;
    }

    /**
     * Loader thread body, run once per phase. Phase 1 loads Config.txt and preferences, then
     * either shows the start list when no language is stored (lang 0) and stops, or sets the
     * stored language (1 Arabic, anything else English) and loads strings. Phase 2 stores the
     * language picked on the start list. Both phases then build the main display and choose the
     * first dialog.
     */
    public void run()
    {
        try
        {
            if (startPhase == 1)
            {
                commonLibrary.loadStrings("Config.txt", localeStrings);
                appSettings = new AppPreferences(this);

                byte lang = appSettings.getPreferredLang();

                if (lang == 0)
                {
                    if (startList == null)
                    {
                        startList = new List(getAppProperty("MIDlet-Name"),
                            Choice.IMPLICIT);

                        startList.setCommandListener(this);
                        startList.setSelectCommand(new Command("Ok",
                            Command.OK, 0));

                        startList.addCommand(new Command("Exit", Command.BACK, 0));

                        startList.append("عربي", null);

                        startList.append("English", null);
                    }

                    // The thread ends here; picking a row on the start list starts a new thread in
                    // phase 2.
                    splashScreen.setNextDisplayable(startList);

                    return;
                }

                if (lang == 1)
                {
                    arabicSelected = true;
                }
                else
                {
                    arabicSelected = false;
                }
                loadLocale();
            }

            if (startPhase == 2)
            {
                // Row 0 of the start list is Arabic; the choice is stored as 1 for Arabic and 2
                // for English.
                arabicSelected = startList.getSelectedIndex() == 0;

                int langNo;

                if (arabicSelected)
                {
                    langNo = 1;
                }
                else
                {
                    langNo = 2;
                }

                appSettings.setPreferredLang((byte) langNo);

                loadLocale();
                // The splash is shown again for the rest of the load, since the start list
                // replaced it.
                splashScreen.startSplash(500);

            }

            if ((startPhase != 1) && (startPhase != 2))
            {
                return;
            }

            // A version string shorter than 4 characters stops startup after an alert.
            if (commonLibrary.getVersion().length() < 4)
            {
                commonLibrary.showAlert("error", new StringBuffer().append("Invalid App Version ").append(commonLibrary.getVersion()).toString());

                return;
            }

            deviceModel = DeviceModel.getInstance();

            // The colour option is offered only on these three Nokia S60 variants.
            showColorOption = deviceModel.isNokiaS60Other ||
                deviceModel.isS60v32 ||
                deviceModel.isS60v50;

            if (arabicSelected)
            {
                String loadingMsg;

                if ((deviceModel.isNokiaCommunicator) || ((deviceModel.isSonyEricsson) && !(deviceModel.isSonyEricssonSpecial)))
                {
                    loadingMsg = "...\ufede\ufef4\ufee4\ufea4\ufe98\ufedf\u0627 \ufef1\ufead\ufe8e\ufe9f";
                    splashScreen.repaint();
                }
                else
                {
                    loadingMsg = getValue("AppIsLoading");
                    splashScreen.repaint();
                }
            }

            Displayable nextDisplay = buildMainDisplay();

            if (nextDisplay != null)
            {
                // The main list is handed to the splash, and the thread waits until it is on
                // screen before showing any prompt over it.
                splashScreen.setNextDisplayable(nextDisplay);
                splashScreen.waitUntilShown();

                // On an emulator only an informational alert is shown. Otherwise, if no update is
                // required the activation form is shown; if one is, an SMS receiver is created and
                // a new-version prompt or version query may follow.
                if(UiHelper.isEmulator()) {
                    commonLibrary.showAlertOn(getValue("Note"), getValue("NonSTCSIMCard"), AlertType.INFO, Alert.FOREVER, nextDisplay);
                }
                else if (!startupChecker.isUpdateRequired())
                {
                    startupChecker.showActivationForm(nextDisplay);
                }
                else {
                    smsReceiver = new SmsReceiver( this,
                                                messenger,
                                                startupChecker);
                    if (startupChecker.isLatestVersion())
                    {
                        startupChecker.showNewVersionPrompt(nextDisplay);
                    }
                    else if (startupChecker.isTimeExpired())
                    {
                        startupChecker.showVersionQuery();
                    }
                }
                // A watcher thread is started whenever the main display was built, whichever
                // dialog was chosen.
                new ItemWatcherThread(this).start();
            }
        }
        catch (Exception e)
        {
            commonLibrary.reportException(e);
        }
    }

    /**
     * Flips the language, stores it (1 Arabic, 2 English), then updates only what may be on screen
     * now: the content page, the current category list and the main list. Other category lists are
     * relabelled later by getCategoryList, which compares their selectable flag with the language.
     */
    private void toggleLanguage()
    {
        arabicSelected = !arabicSelected;

        int newLang;

        if (arabicSelected)
        {
            newLang = 1;
        }
        else
        {
            newLang = 2;
        }

        appSettings.setPreferredLang((byte) newLang);

        if (detailForm != null)
        {
            if (arabicSelected)
            {
                detailForm.removeCommand(arabicCommand);
                detailForm.addCommand(englishCommand);
            }
            else
            {
                detailForm.removeCommand(englishCommand);
                detailForm.addCommand(arabicCommand);
            }
        }

        Displayable current = display.getCurrent();

        // The open content page is rebuilt in the new language from the row selected in the
        // current category list.
        if (current == detailForm)
        {
            MenuNode thisItem = currentCategory.children[currentCategory.menuList
                .getSelectedIndex()];

            String content;
            String title;

            if (arabicSelected)
            {
                content = thisItem.getText();
                title = thisItem.title;
            }
            else
            {
                content = thisItem.getValue();
                title = thisItem.description;
            }

            showContent(title, content);
        }

        if ((currentCategory != null) && (current == currentCategory.menuList))
        {
            refreshLabels(currentCategory);
        }

        for (int i = 0; i < categoryFiles.length; i++)
        {
            String title;

            if (arabicSelected)
            {
                title = categories[i].title;
            }
            else
            {
                title = categories[i].description;
            }
            mainList.set(i, title, null);
        }

        if (arabicSelected)
        {
            mainList.removeCommand(arabicCommand);
            mainList.addCommand(englishCommand);
        }
        else
        {
            mainList.removeCommand(englishCommand);
            mainList.addCommand(arabicCommand);
        }
    }

    /**
     * Relabels an existing category list in place for the current language, keeping each row's
     * icon and the selected row, swaps the language command, and records the language in
     * selectable so getCategoryList can tell the list is up to date.
     */
    private void refreshLabels(MenuNode category)
    {
        List thisList = category.menuList;

        int previousIndex = thisList.getSelectedIndex();

        if (arabicSelected)
        {
            thisList.removeCommand(arabicCommand);
            thisList.addCommand(englishCommand);
        }
        else
        {
            thisList.removeCommand(englishCommand);
            thisList.addCommand(arabicCommand);
        }
        if (arabicSelected)
        {
            thisList.setTitle(category.title);
        }
        else
        {
            thisList.setTitle(category.description);
        }

        for (int i = 0; i < category.children.length; i++)
        {
            if (arabicSelected)
            {
                thisList.set(i, category.children[i].title, thisList
                    .getImage(i));
            }
            else
            {
                thisList.set(i, category.children[i].description, thisList
                    .getImage(i));
            }

        }

        thisList.setSelectedIndex(previousIndex, true);
        category.selectable = arabicSelected;
    }

    /**
     * Returns the list for a category, building it on first use with titles, commands, ticker and
     * icons. A list built earlier is relabelled if its selectable flag differs from the current
     * language, and gets the ticker if it has none.
     */
    final List getCategoryList(MenuNode category)
    {
        List thisList;

        if (category.menuList == null)
        {
            category.selectable = arabicSelected;

            thisList = new List("", Choice.IMPLICIT);

            category.menuList = thisList;

            if (arabicSelected)
            {
                thisList.setTitle(category.title);
            }
            else
            {
                thisList.setTitle(category.description);
            }

            if (ticker != null)
            {
                thisList.setTicker(ticker);
            }

            thisList.addCommand(selectCommand);
            thisList.addCommand(backCommand);
            thisList.addCommand(mainMenuCommand);

            if (arabicSelected)
            {
                thisList.addCommand(englishCommand);
            }
            else
            {
                thisList.addCommand(arabicCommand);
            }
            thisList.setCommandListener(this);

            Image image = null;

            MenuNode child;

            // Icons are used only if at least one child is an action item; otherwise rows have no
            // icons except the TV icon.
            boolean normalList = false;

            for (int i = 0; i < category.children.length; i++)
            {
                child = category.children[i];

                if (isActionItem(child))
                {
                    normalList = true;
                    break;
                }
            }

            for (int i = 0; i < category.children.length; i++)
            {
                child = category.children[i];
                image = null;

                if (normalList)
                {
                    // Among icon rows, action items get the SMS icon; other rows get the info icon
                    // if they have text, and the arrow icon wins when the row has children.
                    if (isActionItem(child))
                    {
                        image = sendSmsIcon;
                    }
                    else
                    {
                        if (!child.getText().equals(""))
                        {
                            image = infoIcon;
                        }

                        if (child.children != null)
                        {
                            image = arrowIcon;
                        }
                    }
                }

                // A command node named ShowCh always gets the TV icon, overriding any icon chosen
                // above.
                if ((child.isCommand() && child.getCommandName().equals("ShowCh")))
                {
                    image = tvIcon;
                }

                if (arabicSelected)
                {
                    thisList.append(child.title, image);
                }
                else
                {
                    thisList.append(child.description, image);
                }

            }
        }
        else
        {
            if (category.selectable != arabicSelected)
            {
                refreshLabels(category);
            }

            if (ticker != null)
            {
                thisList = currentCategory.menuList;

                if (thisList.getTicker() == null)
                {
                    thisList.setTicker(ticker);
                }
            }
        }

        thisList = category.menuList;

        return thisList;
    }

    /**
     * True for a leaf node with a non-empty command string, unless that node is a command named
     * LoadTVChList; such leaves get the SMS icon in getCategoryList.
     */
    private static boolean isActionItem(MenuNode item)
    {
        if (!(item.command.equals("")) && (item.children == null))
        {
            if (item.isCommand())
            {
                String command = item.getCommandName();

                if (command.equals("LoadTVChList"))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the ticker text for the current language (English text on the Sony Ericsson special
     * family) and applies it to the main list and current category list. With no text the ticker
     * is removed; text older than its validity period leaves the ticker unchanged.
     */
    public void updateTicker()
    {
        try
        {
            String val = null;
            if (arabicSelected && !deviceModel.isSonyEricssonSpecial) {
                val = appSettings.getTickerArText();
            }
            else {
                val = appSettings.getTickerEnText();
            }
            if (val == null) {
                if (ticker != null) {
                    ticker = null;
                    if (currentCategory != null) {
                        currentCategory.menuList.setTicker(ticker);
                    }
                    if (mainList != null) {
                        mainList.setTicker(ticker);
                    }
                }
                return;
            }

            if (appSettings.getTickerValidityPeriod() != 0)
            {
                Date currentDate = new Date();
                Date myDate = new Date(appSettings.getTickerReceivedDate());

                // The validity period is in days: 3 days gives 3 × 24 × 60 × 60 × 1000 = 259200000
                // ms added to the received date.
                long expiryMillis = appSettings.getTickerValidityPeriod() * 24
                    * 60 * 60 * 1000;

                if (currentDate.getTime() > (myDate.getTime() + expiryMillis))
                {
                    return;
                }
            }
            // An existing Ticker is updated in place, so every list already holding it shows the
            // new text without being touched.
            if (ticker != null)
            {
                ticker.setString(val);
            }
            else
            {
                ticker = new Ticker(val);

                if (currentCategory != null)
                {
                    currentCategory.menuList.setTicker(ticker);
                }

                if (mainList == null) {
                    return;
                }
                mainList.setTicker(ticker);
            }
        }
        catch (Exception e)
        {
            commonLibrary.reportException(e);
        }
    }

    public void initTickerIfTextExist()
    {
        updateTicker();
    }

    /**
     * Shows the Bluetooth search start form, or an alert when the javax.bluetooth API (JSR 82) is
     * missing. The form is built once on the helper and its previous screen is taken each time so
     * Back returns to where the user was.
     */
    private void showBluetoothHelp()
    {
        boolean exist = true;
        try
        {
            Class.forName("javax.bluetooth.LocalDevice");
        }
        catch (Exception e)
        {
            exist = false;

        }

        if (!exist)
        {
            commonLibrary.showAlert(null, getValue("NoJSR82"));

            return;
        }

        if (bluetoothHelper == null)
        {
            bluetoothHelper = new BluetoothSearchScreen(this);
        }
        bluetoothHelper.previousScreen = bluetoothHelper.display.getCurrent();

        if (bluetoothHelper.startForm == null)
        {
            bluetoothHelper.startForm = new Form(bluetoothHelper.translate("PrefaceTitle"));

            bluetoothHelper.startForm.setCommandListener(bluetoothHelper);

            bluetoothHelper.startForm.addCommand(bluetoothHelper.nextCommand);
            bluetoothHelper.startForm.addCommand(bluetoothHelper.backCommand);

            String message = bluetoothHelper.translate("Preface");

            bluetoothHelper.commonLib.appendItem(null, message, bluetoothHelper.startForm);
        }

        bluetoothHelper.display.setCurrent(bluetoothHelper.startForm);
    }

    public MIDlet getMideltObj()
    {
        return this;
    }

    public void closeApp()
    {
        destroyApp(true);
    }

    public boolean isArabicLangSelected()
    {
        return arabicSelected;
    }

    public UiHelper getCommonLibraryObj()
    {
        return commonLibrary;
    }

    public AppPreferences getAppSettings()
    {
        return appSettings;
    }

    public DeviceModel getDeviceModel()
    {
        return deviceModel;
    }

    public Hashtable getHashtable()
    {
        return localeStrings;
    }

    /**
     * Called by helper classes: event 1 refreshes the ticker and creates the SMS receiver if none
     * exists, event 0 only refreshes the ticker, event 2 opens the Bluetooth help; other values do
     * nothing.
     */
    public void conveyEvent(int event)
    {
        if(event == 1) {
            updateTicker();
            if( smsReceiver==null) {
                smsReceiver = new SmsReceiver(this, messenger ,startupChecker);
            }
        }
        if(event == 0) {
            updateTicker();
        }
        if(event == 2) {
            showBluetoothHelp();
        }
    }

    /**
     * Looks up a string in localeStrings; a missing key returns the value stored under
     * KeyNotFound, which is null if that key is missing too.
     */
    public String getValue(String key) {
        String returnValue = (String) localeStrings.get(key);
        if (returnValue != null)
        {
            return returnValue;
        }

        return (String) localeStrings.get("KeyNotFound");
    }

}
