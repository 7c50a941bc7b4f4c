/*
 * Call runs a phone menu app: it picks a language, loads config and locale strings into one shared
 * Hashtable, and shows a main list of services, each opening a page with a number field. The
 * constructor either shows the language list or calls initLocale, which creates the localized
 * commands, reads the device model and builds the main list. Picking a service sets serviceType
 * from serviceIndex, which then steers how itemStateChanged rewrites the typed number into a dial
 * string, how the item command dials it, and which help tree the help command opens. Help trees
 * are MenuNode trees whose lists are built on first visit and walked with selectedParentItem.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

//Main Midlet Class
public class Call extends MIDlet implements CommandListener, ItemCommandListener, ItemStateListener, AppContext {

    /**
     * The key of the help menu files, passed to the MenuLoader constructor.
     */
    private static final byte MENU_KEY = 20;

    /**
     * Folder prefix for menu files, list images and the second locale pass in initLocale.
     */
    private String configPath = "/Call/";
    private Display display;

    /**
     * Package-private, unlike the other helpers, and handed out through getCommonLibraryObj.
     */
    UiHelper commonLibrary;

    private AppPreferences appSettings;

    private DeviceModel deviceModel;

    private MenuLoader menuTreeOperation;

    private ActivationController obj_license;

    private AboutScreen obj_aboutScreen;

    // strings loaded from the config and locale files
    private Hashtable hashtable = new Hashtable(40);

    /**
     * True when the stored language index is 1. It chooses the Arabic locale file and makes menus
     * read MenuNode.title and getText instead of description and getValue.
     */
    private boolean booArabic;

    /**
     * Help node whose list is on screen. It stays null until help is first opened, moves down on a
     * submenu pick and back up through parent.
     */
    private MenuNode selectedParentItem;

    /**
     * Created in initLocale with localized labels, so they are null until then. cmd_call is the
     * exception: it is created only in getForm_callPage, and only on non-S60 devices.
     */
    private Command cmd_cancel, cmd_back, cmd_select, cmd_help, cmd_about, cmd_changeLang, cmd_exit, cmd_call;

    /**
     * Root help nodes, one per service, filled in get_listMain. Collect, Callme and ConnectMe are
     * loaded only on S60 and stay null otherwise.
     */
    private MenuNode dataRootItem_BudgetControl, dataRootItem_VoiceCall, dataRootItem_Collect, dataRootItem_Callme, dataRootItem_BillSplit,
            dataRootItem_MyLocalJawal, dataRootItem_ConnectMe;

    private List listChooseLang, listChangeLang, listMain;

    Form form_callPage;
    private Form form_item_details;

    private TextField textbox_callField;
    /**
     * Used on S60 3.2 and 5.0 in place of the form's item state listener. When it is non-null,
     * destroyApp stops the watcher.
     */
    private ItemChangeWatcher listener;
    private StringItem callItem;
    /**
     * Service code used by all switches: 0 budget control, 1 voice SMS, 2 collect call, 3 call me
     * back, 4 bill split, 5 local Jawal, 6 connect me.
     */
    private int serviceType;
    /**
     * Maps a main list position to a service code, because the list order differs from the codes.
     * For example, position 0 (voice SMS) maps to 1.
     */
    private int[] serviceIndex;

    public MIDlet getMideltObj() {
        return this;
    }

    // default constructor
    public Call() {
        // Any exception in startup is handed to commonLibrary, so the helper must be created
        // before the steps that can fail.
        try {

            this.display = Display.getDisplay(this);
            commonLibrary = new UiHelper(this);
            menuTreeOperation = new MenuLoader(MENU_KEY);
            // On a failed install check the constructor returns before any screen is set, so no
            // string, setting or menu is loaded.
            if (commonLibrary.isValidInstall() == false) {
                return;
            }

            // Config strings go into the table first; the locale files are added into the same
            // table later in initLocale.
            commonLibrary.loadStrings("Config.txt", hashtable);
            appSettings = new AppPreferences(this);

            //prompt the user to select a language
            byte selectedLanguageIndex ;
            // A stored value of 0 means no language has been chosen yet. The language list is
            // shown, and initLocale runs only after the user picks.
            if ((selectedLanguageIndex = appSettings.getPreferredLang()) == 0) {
                this.display.setCurrent(get_listChooseLang());
                return;
            } 
            // Index 1 means Arabic and any other nonzero value means English; commandAction stores
            // 1 or 2.
            if (selectedLanguageIndex == 1) {
                booArabic = true;
            } else {
                booArabic = false;
            }

            // initLocale returns the main list, or null if a locale file failed to load, after it
            // has already shown an error alert.
            display.setCurrent(initLocale());
            
        } catch (Exception ex) {
            commonLibrary.reportException(ex);
        }
    }
    
    public void startApp() {
    }
    
    public void pauseApp() {
    }
    
    // destructor
    public void destroyApp(boolean unconditional) {

        // Settings are written back before the MIDlet reports itself destroyed.
        appSettings.saveSettings();

        if (listener != null) {
            ItemChangeWatcher.stopWatching();
        }

        notifyDestroyed();
    }
    
    //helper function. listen to text field data chane to filter out illegal user input.
    public void itemStateChanged(Item textField) {

        // Only the call page's number field is handled. On older S60 this runs as the form's
        // listener; on S60 3.2 and 5.0 the watcher is given this object instead.
        if (textField == textbox_callField) {

            String phoneNumber, prefix = null;
            boolean forOwn = false;

            // forOwn marks the services whose dial string ends with '#' and that take the number
            // without the '+' change.
            switch (serviceType) {
                case 2:// Collect Call
                    prefix = "*199*";
                    forOwn = true;
                    break;
                case 0:// Budget control
                    prefix = "*8";
                    break;
                case 1:// Voice SMS
                    prefix = "*7";
                    break;
                case 3:// Call Me Back
                    prefix = "*177*";
                    forOwn = true;
                    break;
                case 4:// Bill Split
                    prefix = "*5";
                    break;
                case 5:// Local Jawal
                    prefix = "*1";
                    break;
                case 6:// Connect Me
                    prefix = "*140*";
                    forOwn = true;
                    break;
            }

            phoneNumber = textbox_callField.getString();

            // A single character means the user typed a digit by hand. The field is cleared and
            // the alert asks for a picked number, so only input arriving in one piece, such as a
            // chosen contact, gets through.
            if (phoneNumber.length() == 1) {
                textbox_callField.setString("");
                commonLibrary.showAlert(getValue("EnteringNumberNotAllowed"), getValue("OnlySelectNo"));
                return;
            }else if (forOwn == true){ //format number for 'CollectCall', 'CallMe' and 'ConnectMe' services

                // Empty text, such as after the field is cleared, needs no rewriting.
                if (phoneNumber.equals("")) {
                    return;
                }
                // Text that already holds the prefix is a value this method wrote itself. Without
                // this check the prefix would be added again. For example, "*199*N#" contains
                // "*199*" and is left alone.
                if (phoneNumber.indexOf(prefix) != -1) { //filter out user input
                    return;
                }

                // Of the '#' services, only collect call demands a full mobile number.
                if (serviceType == 2) { //Collect Call
                    //filter out non jawal numbers
                    if (commonLibrary.isValidFullMobile(phoneNumber) == false) {
                        textbox_callField.setString("");
                        commonLibrary.showAlert(getValue("InvalidNumber"), getValue("SelectJawalPostPaidMN"));
                        return;
                    }
                }

                //format number and append service number
                phoneNumber = UiHelper.normalizeSaudiNumber(phoneNumber);
                // For example, prefix "*177*" and normalized number N give "*177*N#", which
                // replaces the field text.
                textbox_callField.setString(prefix + phoneNumber + "#");
                return;

            }

            if (phoneNumber.equals("")) {
                return;
            }
            // Same guard as above for the services without the '#' ending.
            if (phoneNumber.indexOf(prefix) != -1) {
                return;
            }

            // The international prefix is rewritten from '+' to "00", so "+X" becomes "00X" before
            // normalizing.
            if (phoneNumber.charAt(0) == '+') {
                
                //change '+' with '00'
                phoneNumber = "00" + phoneNumber.substring(1);
            }

            // Voice SMS accepts only full mobile numbers; other services in this branch take any
            // number.
            if (serviceType == 1) {
                //make sure the number is a jawal number
                if (commonLibrary.isValidFullMobile(phoneNumber) == false) {
                    textbox_callField.setString("");
                    commonLibrary.showAlert(getValue("InvalidNumber"), getValue("SelectJawalCustomerMN"));
                    return;
                }
            }

            //format the number
            phoneNumber = UiHelper.normalizeSaudiNumber(phoneNumber);
            // These services get the prefix but no '#' ending.
            textbox_callField.setString(prefix + phoneNumber);
        }
    }
    
    //call service via phone application
    public void commandAction(Command cmd, Item item) {

        // cmd_call exists only on non-S60 pages, where the main list offers only codes 1, 0, 4 and
        // 5. This is why the switch has just those four cases.
        if (cmd == cmd_call) {

            String prefix = null;

            switch (serviceType) {
                case 0:
                    prefix = "*8";
                    break;
                case 1:
                    prefix = "*7";
                    break;
                case 4:
                    prefix = "*5";
                    break;
                case 5:
                    prefix = "*1";
                    break;
            }

            // On these devices the field holds the plain number; the prefix is joined only into
            // the tel: URL, not written back to the field.
            String phoneNumber = textbox_callField.getString();

            //validate user input
            if (phoneNumber.equals("")) { //input is empty
                if (serviceType == 1) {
                    commonLibrary.showAlert(getValue("InvalidNumber"), getValue("SelectJawalCustomerMN"));
                } else {
                    commonLibrary.showAlert(getValue("InvalidNumber"), getValue("SelectPhoneNo"));
                }
                return;
            }

            //make sure gsm ISD prefix is '00' and not '+'
            if (phoneNumber.charAt(0) == '+') {
                phoneNumber = "00" + phoneNumber.substring(1);
            }

            //make sure that the number is a jawal number
            if (serviceType == 1) {
                if (commonLibrary.isValidFullMobile(phoneNumber) == false) {
                    commonLibrary.showAlert(getValue("InvalidNumber"), getValue("SelectJawalCustomerMN"));
                    return;
                }
            }

            //format number
            phoneNumber = UiHelper.normalizeSaudiNumber(phoneNumber);
            
            try {

                // Under MIDP, platformRequest returns true when the MIDlet must exit before the
                // request can be served, so the app closes in that case.
                boolean booResult = platformRequest("tel:" + prefix + phoneNumber);

                if (booResult == true) {
                    closeApp();
                }

            } catch (Exception ex) {
                // A failed request shows the exception's class name as the alert text.
                commonLibrary.showAlert("Failed to call", ex.getClass().getName());
            }
        }

    }

    //handle all command events
    public void commandAction(Command cmd, Displayable disp) {
        // The blocks test the displayable one after another rather than as one chain. Each
        // compares against a different screen, so at most one matches a given event, apart from
        // the help list test, which runs after the call page block.
        try {

            //choose app language
            if (disp == listChooseLang) {

                //user exits without selecting a language
                if (cmd.getLabel().equals("Exit")) {
                    closeApp();
                    return;
                }

                // Only the "Ok" select command or the list's own select action confirms a choice;
                // anything else is ignored.
                if (!cmd.getLabel().equals("Ok") && cmd != List.SELECT_COMMAND) {
                    return;
                }

                // Entry 0 is the first one appended in buildLanguageChoice and selects Arabic; any
                // other index selects English.
                if (listChooseLang.getSelectedIndex() == 0) {
                    booArabic = true;
                } else {
                    booArabic = false;
                }
                
                //save selection
                byte selectedLangIndex;
                // Stored as 1 for Arabic and 2 for English, leaving 0 to mean unset when the
                // constructor reads it.
                if (booArabic) {
                    selectedLangIndex = 1;
                } else {
                    selectedLangIndex = 2;
                }
                
                appSettings.setPreferredLang(selectedLangIndex);

                //read localization file(s)
                Displayable formElement ;

                // A null result means loading failed and an error alert is already shown, so the
                // screen is left as it is.
                if ((formElement = initLocale()) == null) {
                    return;
                }

                //display app main page
                display.setCurrent(formElement);

            } else if (disp == listChangeLang) {

                // Only the flag and the stored preference change here. Strings and lists already
                // built are not reloaded in this method, and the constructor reads the stored
                // value on the next launch.
                if (cmd == cmd_select || cmd == List.SELECT_COMMAND) {

                    if (listChangeLang.getSelectedIndex() == 0) {
                        booArabic = true;
                    } else {
                        booArabic = false;
                    }
                    
                    byte selectedLangIndex;
                    if (booArabic) {
                        selectedLangIndex = 1;
                    } else {
                        selectedLangIndex = 2;
                    }
                    
                    appSettings.setPreferredLang(selectedLangIndex);
                    commonLibrary.showAlertWithType(listChangeLang.getTitle(), getValue("LanguageChanged"), AlertType.INFO, Alert.FOREVER, true);

                }

                if (cmd == cmd_cancel) {
                    display.setCurrent(get_listMain());
                }

            } //(disp == listChangeLang) {

            // The main list comes from get_listMain, which is created in initLocale.
            if (disp == listMain) {

                if (cmd == List.SELECT_COMMAND || cmd == cmd_select) {

                    int index = listMain.getSelectedIndex();

                    String containerTitle = listMain.getString(index);

                    // Translates the list position into the service code read by the input, dial
                    // and help switches.
                    serviceType = serviceIndex[index];

                    getForm_callPage().setTitle(containerTitle);

                    // The field is cleared each time a service is entered, so input from a
                    // previous service does not carry over.
                    textbox_callField.setString("");

                    try {
                        display.setCurrent(getForm_callPage());
                        // The hint shows once per service: its flag is cleared before the hint
                        // thread starts, so later visits skip it.
                        if (appSettings.isShowHelpHint(serviceType) == true) {
                            appSettings.setShowHelpHint(serviceType, false);
                            new HelpHintThread(this).start();
                        }
                    } catch (Exception ex) {
                        commonLibrary.reportException(ex);
                    }

                    return;
                }

                if (cmd == cmd_exit) {
                    destroyApp(true);
                    return;
                }

                if (cmd == cmd_about) {
                    // Built once and given the screen that was current when About was first
                    // chosen.
                    if (obj_aboutScreen == null) {
                        obj_aboutScreen = new AboutScreen(this, display.getCurrent(), obj_license);
                    }

                    obj_aboutScreen.show();
                }

                if (cmd == cmd_changeLang) {
                    display.setCurrent(get_listChangeLang());
                }

            }

            if (disp == form_callPage) {

                if (cmd == cmd_back) {
                    // Returns to the cached main list.
                    display.setCurrent(listMain);
                }

                if (cmd == cmd_help) {
                    
                    // Chooses the help file and the matching root node for the current service.
                    String configID = null ;
                    switch (serviceType) {
                        case 0:// Budget Control
                            configID = "BudgetControl.md";
                            selectedParentItem = dataRootItem_BudgetControl;
                            break;
                            
                        case 1:// Voice SMS
                            configID = "VoiceSMS.md";
                            selectedParentItem = dataRootItem_VoiceCall;
                            break;
                            
                        case 2:// Collect Call
                            configID = "CollectCall.md";
                            selectedParentItem = dataRootItem_Collect;
                            break;
                            
                        case 3://CallMe
                            configID = "CallMe.md";
                            selectedParentItem = dataRootItem_Callme;
                            break;
                            
                        case 4:// Bill Split
                            configID = "BillSplit.md";
                            selectedParentItem = dataRootItem_BillSplit;
                            break;
                            
                        case 5://Local Jawal
                            configID = "MyLocalJawal.md";
                            selectedParentItem = dataRootItem_MyLocalJawal;
                            break;
                            
                        case 6://Connect Me
                            configID = "ConnectMe.md";
                            selectedParentItem = dataRootItem_ConnectMe;
                            break;
                    }

                    // Null children means only the root was loaded in get_listMain. The full tree
                    // is read and its list built on the first help visit; later visits reuse the
                    // node's menuList.
                    if (selectedParentItem.children == null) {
                        menuTreeOperation.loadMenuTree(selectedParentItem, configPath + configID);
                        buildPageList(selectedParentItem);
                    }

                    display.setCurrent(selectedParentItem.menuList);

                }

            }

            // The null check is needed because no help list exists until help has been opened.
            if (selectedParentItem != null && disp == selectedParentItem.menuList) {

                if (cmd == List.SELECT_COMMAND || cmd == cmd_select) {

                    MenuNode selectedMenuItem;
                    // The list index matches the children array index because buildPageList
                    // appends the children in array order.
                    selectedMenuItem = selectedParentItem.children[selectedParentItem.menuList.getSelectedIndex()];
                    // A node with children is a submenu: its list is built on first entry and its
                    // first row is selected. A leaf shows its text instead.
                    if (selectedMenuItem.children != null) {
                        selectedParentItem = selectedMenuItem;
                        if (selectedParentItem.menuList == null) {
                            buildPageList(selectedParentItem);
                        }

                        display.setCurrent(selectedParentItem.menuList);
                        selectedParentItem.menuList.setSelectedIndex(0, true);
                        return;
                    }

                    String details, title;

                    // Arabic reads the node's getText and title; English reads its getValue and
                    // description.
                    if (booArabic) {
                        details = selectedMenuItem.getText();
                        title = selectedMenuItem.title;
                    } else {
                        details = selectedMenuItem.getValue();
                        title = selectedMenuItem.description;
                    }

                    //declear a form
                    Form form;


                    //initial menu page
                    if (this.form_item_details == null || deviceModel.isSonyEricssonSpecial == true) {
                        // The details form is reused across leaves, except on devices flagged
                        // isSonyEricssonSpecial, where a new form is built for each leaf.
                        form_item_details = new Form("");
                        form_item_details.addCommand(cmd_back);
                        form_item_details.setCommandListener(this);
                    }

                    //reset form  and set title
                    form_item_details.setTitle(title);

                    // remove all components from form
                    form = form_item_details;
                    // Earlier leaf content is removed before the new text is appended.
                    form.deleteAll();

                    commonLibrary.appendItem(null, details, form);

                    // On N91-family devices, focusing the first item also makes its form the
                    // current screen, so setCurrent is only needed on other devices.
                    if (deviceModel.isNokiaN91Family == true && form.size() > 0) {
                        //focus first item
                        display.setCurrentItem(form.get(0));
                    } else {
                        display.setCurrent(form_item_details);
                    }

                    return;
                }

                if (cmd == cmd_back) { // return to previous menu

                    // Back goes up one level, and from the root it returns to the call page.
                    if (selectedParentItem.parent != null) {
                        selectedParentItem = selectedParentItem.parent;
                        display.setCurrent(selectedParentItem.menuList);
                        
                    } else {
                        
                        display.setCurrent(form_callPage);
                    }
                }

            }

            // Back from the details returns to the list of the node that owns the leaf.
            if (disp == form_item_details) {
                if (cmd == cmd_back) {
                    display.setCurrent(selectedParentItem.menuList);
                }
            }

        } catch (Exception ex) {
            // Errors from any screen are reported without ending the app.
            commonLibrary.reportExceptionQuietly(ex);
        }

    }

    //build the list page of a menu node
    private void buildPageList(MenuNode menuItem_spec) {

        // build list
        menuItem_spec.selectable = booArabic;
        // Builds an implicit list titled in the current language and stores it on the node, which
        // is how callers tell a built list from a missing one.
        List list ;
        list = new List("", Choice.IMPLICIT);

        //set list title
        if (booArabic) {
            list.setTitle(menuItem_spec.title);
        } else {
            list.setTitle(menuItem_spec.description);
        }

        menuItem_spec.menuList = list;

        //add commands
        list.addCommand(cmd_select);
        list.addCommand(cmd_back);

        list.setCommandListener(this);

        //add list items
        for (int i = 0; i < menuItem_spec.children.length; i++) {
            // Children are appended in array order, the order commandAction relies on when it maps
            // a selected index back to a node.
            MenuNode child = menuItem_spec.children[i];
            if (booArabic) {
                list.append(child.title, null);
            } else {
                list.append(child.description, null);
            }
        }

    }

    //create main menu (with images)
    private List get_listMain() throws Exception {

        // Built once. Later calls return the cached list even after a language change.
        if (listMain == null) {

            try {

                //declear variables
                String title_rec_call = null, title_team_call = null, title_bill_split = null, title_myLocal = null, title_connect_me = null;
                String titleBudgetControl, titleVoiceSMS;

                // initial list and set its properties
                listMain = new List(getValue("AppName"), Choice.IMPLICIT);
                listMain.setCommandListener(this);

                // add list commands
                listMain.addCommand(cmd_select);
                listMain.addCommand(cmd_about);

                listMain.addCommand(cmd_changeLang);
                listMain.addCommand(cmd_exit);

                // On S60 the entries are kept to one line.
                if (deviceModel.isS60 == true) {
                    listMain.setFitPolicy(Choice.TEXT_WRAP_OFF);
                }

                //prepare paths to all service configuration (MD) files
                dataRootItem_BudgetControl = menuTreeOperation.loadRootItem(configPath + "BudgetControl.md");
                // loadRootItem reads only the root of each file, enough for the list titles; the
                // full tree loads when help is opened.
                dataRootItem_VoiceCall = menuTreeOperation.loadRootItem(configPath + "VoiceSMS.md");
                dataRootItem_BillSplit = menuTreeOperation.loadRootItem(configPath + "BillSplit.md");
                dataRootItem_MyLocalJawal = menuTreeOperation.loadRootItem(configPath + "MyLocalJawal.md");

                // These three services are added only on S60, the only devices where
                // itemStateChanged is hooked up to produce their '#' dial strings.
                if (deviceModel.isS60 == true) {
                    dataRootItem_Collect = menuTreeOperation.loadRootItem(configPath + "CollectCall.md");
                    dataRootItem_Callme = menuTreeOperation.loadRootItem(configPath + "CallMe.md");
                    dataRootItem_ConnectMe = menuTreeOperation.loadRootItem(configPath + "ConnectMe.md");
                }

                // set list item title.
                if (booArabic) {

                    // Arabic
                    titleBudgetControl = dataRootItem_BudgetControl.title;
                    titleVoiceSMS = dataRootItem_VoiceCall.title;
                    title_bill_split = dataRootItem_BillSplit.title;
                    title_myLocal = dataRootItem_MyLocalJawal.title;

                    if (deviceModel.isS60 == true) {
                        title_rec_call = dataRootItem_Collect.title;
                        title_team_call = dataRootItem_Callme.title;
                        title_connect_me = dataRootItem_ConnectMe.title;

                    }

                } else {

                    // English
                    titleBudgetControl = dataRootItem_BudgetControl.description;
                    titleVoiceSMS = dataRootItem_VoiceCall.description;
                    title_bill_split = dataRootItem_BillSplit.description;
                    title_myLocal = dataRootItem_MyLocalJawal.description;

                    if (deviceModel.isS60 == true) {
                        title_rec_call = dataRootItem_Collect.description;
                        title_team_call = dataRootItem_Callme.description;
                        title_connect_me = dataRootItem_ConnectMe.description;
                    }

                }
                
				// Image.createImage throws if a resource is missing; the catch below records a
				// trace and rethrows.
				Image img_budgetControl = null;
				Image img_voiceSMS = null;
				Image img_tumColai = null;
				Image img_sawaSawa = null;
				Image img_connectMe = null;
				Image img_billSplit = null;
				Image img_myJawal = null;

                img_budgetControl = Image.createImage(configPath + "BC.png");
                img_voiceSMS = Image.createImage(configPath + "VoiceSMS.png");
                img_tumColai = Image.createImage(configPath + "CollectCall.png");
                img_sawaSawa = Image.createImage(configPath + "CallMe.png");
                img_connectMe = Image.createImage(configPath + "ConnectMe.png");
                img_billSplit = Image.createImage(configPath + "BillSplit.png");
                img_myJawal = Image.createImage(configPath + "MyLocalJawal.png");

                // The append order fixes the list positions, and serviceIndex below must follow
                // the same order.
                listMain.append(titleVoiceSMS, img_voiceSMS);
                listMain.append(titleBudgetControl, img_budgetControl);

                if (deviceModel.isS60 == true) {
                    listMain.append(title_rec_call, img_tumColai);
                    listMain.append(title_team_call, img_sawaSawa);
                    listMain.append(title_connect_me, img_connectMe);
                }

                listMain.append(title_bill_split, img_billSplit);
                listMain.append(title_myLocal, img_myJawal);
                
                //index positions for each service, starting from 0 for the first item e.g. 'Voice SMS'
                // phone version vs index: 
                // 0= Voice SMS
                // 1= Buget Control
                // 2= Collect Call
                // 3= Call Me
                // 4= Connect Me
                // 5= Bill Split
                // 6= My Local Jawal
                if (deviceModel.isS60 == true) {
                    // On S60 there are seven entries; for example, position 4 (connect me) maps to
                    // code 6.
                    serviceIndex = new int[7];
                    serviceIndex[0] = 1;
                    serviceIndex[1] = 0;
                    serviceIndex[2] = 2;
                    serviceIndex[3] = 3;
                    serviceIndex[4] = 6;
                    serviceIndex[5] = 4;
                    serviceIndex[6] = 5;
                } else {
                    // Without S60 there are four entries: voice SMS, budget control, bill split
                    // and local Jawal, mapped to codes 1, 0, 4 and 5.
                    serviceIndex = new int[4];
                    serviceIndex[0] = 1;
                    serviceIndex[1] = 0;
                    serviceIndex[2] = 4;
                    serviceIndex[3] = 5;
                }

            } catch (Exception ex) {
                // A marker naming this method is recorded before the exception goes up to
                // initLocale's caller.
                commonLibrary.pushTrace("get_listMain()");
                throw ex;
            }

        }

        return listMain;
    }

    //create the call page form
    private Form getForm_callPage() {
        // Built once and shared by all services; commandAction only changes its title and clears
        // the field.
        if (form_callPage == null) {

            form_callPage = new Form("");
            form_callPage.addCommand(cmd_back);
            form_callPage.addCommand(cmd_help);
            
            form_callPage.setCommandListener(this);

            // Input is limited to 20 characters under the phone-number constraint.
            textbox_callField = new TextField(getValue("SelectNumber"), "", 20, TextField.PHONENUMBER);

            if (deviceModel.isS60 == true) {

                // Older S60 releases get the form's item state listener; 3.2 and 5.0 use the
                // watcher instead.
                if (deviceModel.isS60v32 == false && deviceModel.isS60v50 == false) {
                    form_callPage.setItemStateListener(this);
                } else {
                    listener = new ItemChangeWatcher(this);
                    listener.addTextField(textbox_callField);
                }
            }

            commonLibrary.appendField(textbox_callField, form_callPage);

            // S60 pages show an instruction text instead of a call command, since the number is
            // turned into a dial string in place.
            if (deviceModel.isS60 == true) {
                commonLibrary.appendItem(null, getValue("HowToCallInSymbianS60"), form_callPage);
            } else {

                cmd_call = new Command(getValue("CallCmd"), Command.OK, 0);
                // Communicator devices attach the call command to the text field; other devices
                // get a separate button item with the command as its default.
                if (deviceModel.isNokiaCommunicator == true) {
                    textbox_callField.addCommand(cmd_call);
                    textbox_callField.setItemCommandListener(this);
                } else {

                    callItem = new StringItem(null, getValue("CallCmd"), StringItem.BUTTON);
                    // A line break is forced after the button.
                    callItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
                    callItem.setDefaultCommand(cmd_call);
                    callItem.setItemCommandListener(this);
                    form_callPage.append(callItem);
                }

            }

        }

        return form_callPage;

    }

    //language selection
    private void buildLanguageChoice() {

        //create a new drop down menu
        if (listChooseLang == null) {
            // Content title
            String containerTitle = getAppProperty("MIDlet-Name");

            //List object
            listChooseLang = new List(containerTitle, Choice.IMPLICIT);
            // Created before any locale is loaded, so the title comes from the MIDlet-Name
            // attribute and the command labels are fixed English text.
            listChooseLang.setCommandListener(this);

            //Commands & Options
            listChooseLang.setSelectCommand(new Command("Ok", Command.OK, 0));
            listChooseLang.addCommand(new Command("Exit", Command.BACK, 0));

            //Available language(s)
            listChooseLang.append("\u0639\u0631\u0628\u064a", null);
            // Entry order matters: index 0 is read as Arabic and index 1 as English by
            // commandAction.
            listChooseLang.append("English", null);
        }

    }

    private List get_listChooseLang() {

        // The list is created on first call and reused afterwards.
        buildLanguageChoice();

        return listChooseLang;

    }

    //create language choice menu
    private List get_listChangeLang() {

        // Uses the same two entries in the same order as the first-run list, so index 0 again
        // means Arabic.
        if (listChangeLang == null) {
            // List object
            listChangeLang = new List(getValue("ChangeLangCmd"), Choice.IMPLICIT);
            listChangeLang.setCommandListener(this);
            listChangeLang.addCommand(cmd_select);
            listChangeLang.addCommand(cmd_cancel);

            listChangeLang.append("\u0639\u0631\u0628\u064a", null);
            listChangeLang.append("English", null);



        }

        return listChangeLang;

    }

    // no events to handle
    public void conveyEvent(int event) {     
    }

    //load locale strings, create commands and the main menu
    private Displayable initLocale() throws Exception {

        String config_path;

        //set Arabic locale properties
        if (booArabic) {
            config_path = "Locale_ar.txt";
        } else {
            //set English locale properties
            config_path = "Locale_en.txt";
        }

        // The locale file is loaded twice, first by bare name and then under configPath. Each load
        // must succeed, or null is returned after an error alert.
        boolean booResult = commonLibrary.loadStrings(config_path, hashtable);
        if (booResult == false) {
            commonLibrary.showErrorAlert(null, "error occurred in loadingLocale file", true);
            return null;
        }

        booResult = commonLibrary.loadStrings(configPath + config_path, hashtable);
        if (booResult == false) {
            commonLibrary.showErrorAlert(null, "error occurred in loadingLocale file", true);
            return null;
        }

        Command cmd_ok = new Command(getValue("OKCmd"), Command.OK, 0);
        cmd_cancel = new Command(getValue("CancelCmd"), Command.BACK, 0);
        cmd_back = new Command(getValue("BackCmd"), Command.BACK, 0);
        cmd_select = new Command(getValue("SelectCmd"), Command.SCREEN, 0);
        Command cmd_yes = new Command(getValue("YesCmd"), Command.OK, 0);
        Command cmd_no = new Command(getValue("NoCmd"), Command.CANCEL, 0);
        cmd_help = new Command(getValue("HelpCmd"), Command.HELP, 0);
        cmd_about = new Command(getValue("AboutCmd"), Command.HELP, 0);
        cmd_changeLang = new Command(getValue("ChangeLangCmd"), Command.SCREEN, 0);
        cmd_exit = new Command(getValue("ExitCmd"), Command.BACK, 0);
        
        // deviceModel is first set here, and get_listMain and getForm_callPage read it. They must
        // therefore run after this method.
        deviceModel = DeviceModel.getInstance();
        // Created here and later given to the About screen.
        obj_license = new ActivationController(this);

        return get_listMain();
    }
    
    public void closeApp() {
        destroyApp(true);
    }

    //  return indicator of which language is selected
    public boolean isArabicLangSelected() {
        return booArabic;
    }

    public UiHelper getCommonLibraryObj() {
        return commonLibrary;
    }

    public AppPreferences getAppSettings() {
        return appSettings;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public Hashtable getHashtable() {
        return hashtable;
    }

    /**
     * A missing key falls back to the table's "KeyNotFound" entry; if that entry is also absent,
     * null is returned.
     */
    public String getValue(String key) {
        String value;

        if ((value = (String) hashtable.get(key)) != null) {
            return value;
        } else {
            return (String) hashtable.get("KeyNotFound");
        }
    }


} //end of class Call
