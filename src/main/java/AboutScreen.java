/*
 * Builds and shows a localized "about" form and handles the actions its links offer. The
 * constructor loads this screen's strings into `texts` according to the language setting. `show`
 * builds the form once, on first use. `lookup` fills in its labels, and the form's `Command`
 * objects are created at that same point. Tapping the website or an e-mail item hands a request to
 * the platform, and the app closes when the platform asks for that. The update item goes to the
 * parent controller, and Back returns to the screen given at construction.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class AboutScreen implements CommandListener, ItemCommandListener {

    private Form aboutForm;
    /**
     * Filled once by `loadStrings` in the constructor and read only through `lookup`, which yields
     * null for a missing key.
     */
    private Hashtable texts = new Hashtable(40);
    private AppContext app;
    private final boolean arabic;
    private final MIDlet midlet;
    private final Display display;
    private final UiHelper commonLib;
    private Command updateCommand;
    private Command backCommand;
    private Command emailCommand;
    private Displayable returnScreen;
    private ActivationController parent;

    public AboutScreen(AppContext app, Displayable returnScreen, ActivationController parent) {
        this.app = app;
        this.arabic = app.isArabicLangSelected();
        this.commonLib = app.getCommonLibraryObj();
        this.midlet = app.getMideltObj();
        this.display = Display.getDisplay(midlet);
        this.returnScreen = returnScreen;
        this.parent = parent;
        // The Back label comes from the application's own strings rather than from `texts`, so it
        // exists before the form is built.
        this.backCommand = new Command(app.getValue("BackCmd"), Command.BACK, 0);
        String resourceName;
        if (arabic) {
            resourceName = "about_ar.txt";
        } else {
            resourceName = "about_en.txt";
        }
        // The file name is chosen by the language flag read just above, so later lookups return
        // text in that language.
        commonLib.loadStrings(resourceName, texts);
    }

    /**
     * Handles commands fired from items on the form. The website command is created inline and
     * never stored, so it is recognised by comparing labels. If "GoCmd" is missing, `lookup`
     * returns null, `equals` gives false, and that branch is skipped. `platformRequest` returning
     * true means the MIDlet must exit before the request can be served, hence `closeApp`.
     */
    public final void commandAction(Command c, Item item) {
        if (c.getLabel().equals(lookup("GoCmd"))) {
            try {
                if (midlet.platformRequest("http://wap.devstudio.example/")) {
                    app.closeApp();
                }
            } catch (Exception e) {
                commonLib.reportException(e);
            }
            return;
        } else if (c == emailCommand) {
            try {
                // Both e-mail items share `emailCommand`, so the address is read from whichever
                // item fired rather than from a fixed string.
                String email = ((StringItem) item).getText();
                if (midlet.platformRequest("mailto:" + email)) {
                    app.closeApp();
                }
            } catch (Exception e) {
                commonLib.reportException(e);
            }
            return;
        } else if (c == updateCommand) {
            // Forwards to the screen-level handler with the form as source, so the update action
            // runs through the same `parent.goBack()` path.
            commandAction(updateCommand, aboutForm);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        // Commands from any other displayable are ignored.
        if (d == aboutForm) {
            if (c == updateCommand) {
                parent.goBack();
            }
            if (c == backCommand) {
                display.setCurrent(returnScreen);
            }
        }
    }

    final void show() {
        display.setCurrent(getAboutForm());
    }

    /**
     * Builds the form only on the first call and returns the same instance afterwards.
     * `updateCommand` and `emailCommand` are created here, so they stay null until `show` has run
     * once.
     */
    private Form getAboutForm() {
        if (aboutForm == null) {
            aboutForm = new Form(lookup("About"));
            aboutForm.addCommand(backCommand);
            aboutForm.setCommandListener(this);
            updateCommand = new Command(lookup("UpdateCmd"), Command.SCREEN, 0);
            emailCommand = new Command(lookup("SendCmd"), Command.ITEM, 0);

            commonLib.appendItem(null, lookup("certified"), aboutForm);

            Image topLogo = null;
            // A missing image is swallowed and leaves the reference null, and the `ImageItem`
            // below then shows no picture.
            try {
                topLogo = Image.createImage("/STCFullLogo.png");
            } catch (Exception e) {
            }
            // Two 120×5 spacers with newline-after layout put vertical gaps above and below the
            // logo.
            Spacer spacer = new Spacer(120, 5);
            spacer.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
            aboutForm.append(spacer);
            ImageItem topLogItem = new ImageItem(null, topLogo, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER, null);
            aboutForm.append(topLogItem);
            Spacer spacer2 = new Spacer(120, 5);
            spacer2.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
            aboutForm.append(spacer2);
            // The version line joins the JAD/manifest attributes, for example name "App" and
            // version "1.2" give "App v1.2".
            commonLib.appendItem(lookup("ab_Vesion"), midlet.getAppProperty("MIDlet-Name") + " v" + midlet.getAppProperty("MIDlet-Version"), aboutForm);
            StringItem update = commonLib.addTextItem(lookup("ab_Updating"), lookup("ab_ClickHere"), aboutForm, true);
            // Selecting the "click here" text fires `updateCommand` through this object's item
            // listener.
            update.setDefaultCommand(updateCommand);
            update.setItemCommandListener(this);

            commonLib.appendItem(null, lookup("ab_App_Email"), aboutForm);
            StringItem emailInfo;
            emailInfo = new StringItem(null, "contact@provider.example", Item.HYPERLINK | Item.PLAIN);
            emailInfo.setLayout(Item.LAYOUT_NEWLINE_AFTER);
            emailInfo.setDefaultCommand(emailCommand);
            emailInfo.setItemCommandListener(this);
            aboutForm.append(emailInfo);

            StringItem devBy;
            devBy = new StringItem(null, lookup("DevelopedBy"));
            devBy.setLayout(Item.LAYOUT_CENTER);
            aboutForm.append(devBy);
            Image topLogo2 = null;
            try {
                topLogo2 = Image.createImage("/wamsoft.png");
            } catch (Exception e) {
            }
            ImageItem topLogItem2 = new ImageItem(null, topLogo2, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, null);
            aboutForm.append(topLogItem2);
            StringItem devCompNewUrl = commonLib.addTextItem(lookup("ab_WebSite"), "wap.devstudio.example", aboutForm, true);
            // This command has no field, so `commandAction` can only match it by its label.
            devCompNewUrl.setDefaultCommand(new Command(lookup("GoCmd"), Command.ITEM, 0));
            devCompNewUrl.setItemCommandListener(this);
            StringItem devCompNewMail = commonLib.addTextItem(lookup("ab_Dev_Email"), "info@devstudio.example", aboutForm, true);
            devCompNewMail.setDefaultCommand(emailCommand);
            devCompNewMail.setItemCommandListener(this);
            StringItem copyrights = new StringItem(null, lookup("copyrights"));
            copyrights.setLayout(Item.LAYOUT_CENTER);
            aboutForm.append(copyrights);
        }
        return aboutForm;
    }

    /**
     * Uses the Hashtable for translation. Returns null if the key is not found.
     */
    private String lookup(String key) {
        return (String) texts.get(key);
    }
}
