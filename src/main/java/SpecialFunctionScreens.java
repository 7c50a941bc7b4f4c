/*
 * Builds and handles the input screens for the menu's special functions: each one collects a
 * number, code or text, checks it, and turns it into a request string for the sender.
 * showSpecialFunction runs first and records the chosen MenuNode and the screen to return to. It
 * then picks a form by the node's command name, builds that form once, sets its title and shows
 * it. The two commandAction handlers later read those same fields to check the form's input. They
 * build the request from the node's command arguments plus that input and pass it to SmsSender, or
 * go back to the stored return screen. The commands, localized strings and device flags are set up
 * in the constructor and shared by every form.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

final public class SpecialFunctionScreens implements ItemCommandListener, CommandListener {
    /**
     * Node chosen by the latest showSpecialFunction call. Every OK handler reads its label,
     * command name and arguments, so it must be set before any form command arrives.
     */
    private MenuNode specialFunction;
    /**
     * Each form is null until its builder or branch in showSpecialFunction first needs it, and is
     * reused after that, so typed text stays between visits unless a handler clears it.
     */
    private Form hatifForm, faxForm, ringForm, assignRingForm, changeNumForm, setAllNumbersForm, hmawForm, qitafForm;
    private Form phoneForm, mobileNumForm, sawaChargeForm, sawaTransferForm, internationalTransferForm;
    private Form textInputForm, smsCopyForm;
    private TextField stcNumberField, interNumberField, emailField;
    private TextField textInputField;
    private TextField assignRingCodeField, assignNumberField, setAllField1, setAllField2, setAllField3, setAllField4, setAllField5;
    private TextField qitafMobileField, hmawTelField, hmawMobileField1, hmawMobileField2;
    private TextField mobileField, oldNumberField, newNumberField, cardNumberField;
    private TextField phoneField, ringCodeField, telField, faxField, sawaDestField, sawaAmountField;
    private TextField intlCountryField;
    /**
     * Both groups are EXCLUSIVE, so getSelectedIndex gives the single picked entry.
     */
    private ChoiceGroup qitafPointsChoice, amountChoice;
    /**
     * Set by toLocalNumber just before it returns null, and read by the caller right after that,
     * so it only means something straight after a failed conversion.
     */
    private String lastError;
    /**
     * Menu node for the TV channel list, loaded at most once by the AddWatchTVItem branch and then
     * reused by LoadTVChList.
     */
    private MenuNode tvChannelList;

    /**
     * Picks the Arabic or English strings file from the app setting, loads it into localeStrings,
     * and only then builds the four commands, since their labels come from that table.
     */
    public SpecialFunctionScreens(AppContext app, SmsSender requestSender, MenuLoader resourceLoader) {
        try {
            this.app = app;
            this.display = Display.getDisplay(this.app.getMideltObj());
            this.requestSender = requestSender;
            this.resourceLoader = resourceLoader;
            this.commonUtil = this.app.getCommonLibraryObj();
            this.featureFlags = DeviceModel.getInstance();
            String localeFile;
            if (this.app.isArabicLangSelected()) {
                localeFile = "BusinessLogic_ar.txt";
            } else {
                localeFile = "BusinessLogic_en.txt";
            }

            // localeStrings is already non-null here: its field initializer runs before the
            // constructor body, even though it is declared at the end of the class.
            if (this.commonUtil.loadStrings(localeFile, this.localeStrings)) {
                // Cancel and Back share the BACK type but are separate objects, and the handlers
                // compare them by identity.
                this.okCommand = new Command(this.getLocalizedString("OKCmd"), Command.OK, 0);
                this.cancelCommand = new Command(this.getLocalizedString("CancelCmd"), Command.BACK, 0);
                this.backCommand = new Command(this.getLocalizedString("BackCmd"), Command.BACK, 0);
                this.callCommand = new Command(this.getLocalizedString("CallCmd"), Command.ITEM, 0);
                // The early return is the success path; a failed load falls through to the
                // exception below.
                return;
            }

            // The exception is caught just below and rethrown unchecked, so a missing strings file
            // stops construction without a throws clause.
            throw new Exception(new StringBuffer().append("Error occurred while loading locale file: ").append(localeFile).toString());
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns normally; the throw keyword is there so the compiler
            // accepts that the constructor ends here.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Handles commands attached to single items rather than to a form. The call command on the
     * transfer destination field dials the typed number. An OK on an item is sent on to the form
     * handler for whichever of the four forms is showing.
     */
    public final void commandAction(Command command, Item item) {
        // While a request is being sent, every item command is ignored, so a second request cannot
        // start.
        if (this.requestSender != null && this.requestSender.isSending()) {
            return;
        }
        // callCommand is attached to sawaDestField only on Sony Ericsson devices, and the identity
        // checks make sure it fires only there.
        if (command == this.callCommand && item == this.sawaDestField) {
            try {
                // Opens a "tel:" URI with the typed text appended. The platform may reject the
                // request; any exception is swallowed and the form stays as it is.
                this.app.getMideltObj().platformRequest(new StringBuffer().append("tel:").append(this.sawaDestField.getString()).toString());
            } catch (Exception e) {
            }
        }
        // Only these four forms have OK added to their fields, on Nokia Communicator devices, so
        // only they need forwarding. The check uses the current screen because the Item alone does
        // not name its form.
        if (command == okCommand && display.getCurrent() == phoneForm)
            commandAction(command, phoneForm);
        if (command == okCommand && display.getCurrent() == hatifForm)
            commandAction(command, hatifForm);
        if (command == okCommand && display.getCurrent() == faxForm)
            commandAction(command, faxForm);
        if (command == okCommand && display.getCurrent() == sawaTransferForm)
            commandAction(okCommand, sawaTransferForm);
    }

    /**
     * Form-level handler, split into one block per form and matched by identity against the
     * displayable. For each form Back or Cancel returns to returnScreen, and OK checks the input,
     * shows a localized alert and returns on the first failure, or else sends the built request.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Every command, even Back, is dropped while a send is running.
        if (requestSender != null && requestSender.isSending()) return;
        if (displayable == phoneForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            if (command == okCommand) {
                String phoneNum = phoneField.getString();
                // Empty input is caught after normalizing, so the check applies to the value that
                // gets sent.
                String formattedNum = UiHelper.normalizeSaudiNumber(phoneNum);
                if (formattedNum.equals("")) {
                    commonUtil.showAlert(phoneForm.getTitle(), getLocalizedString("EnterPhoneNum"));
                    return;
                }
                // Rejects only when all three tests fail: not a valid mobile, shorter than 10
                // characters, and not ending in '*'. For example "12345" is rejected, while "12*"
                // passes on its trailing star. charAt cannot fail here because the empty case
                // returned above.
                if (!commonUtil.isValidMobile(formattedNum) && formattedNum.length() < 10 && formattedNum.charAt(formattedNum.length() - 1) != '*') {
                    commonUtil.showAlert(phoneForm.getTitle(), getLocalizedString("InvalidPhoneFormat"));
                    return;
                }
                // Request text is the node's arguments, a space, then the normalized number.
                requestSender.send(specialFunction.getLabel(), new StringBuffer().append(specialFunction.getCommandArgs()).append(" ").append(formattedNum).toString());
                return;
            }
        }
        // International transfer form: the number must begin with the CountryCode value from the
        // node's arguments, and the amount is sent as a choice position rather than as its
        // displayed text.
        if (displayable == internationalTransferForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            if (command == okCommand) {
                String formattedNum = intlCountryField.getString();
                if (formattedNum.equals("")) {
                    commonUtil.showAlert(internationalTransferForm.getTitle(), getLocalizedString("EnterPhoneNum"));
                    return;
                }
                if (formattedNum.startsWith("+")) {
                    // A leading "+" becomes "00", so "+12345" and "0012345" are handled alike.
                    formattedNum = "00" + formattedNum.substring(1);
                }
                String theCountyCode = null;
                try {
                    // extractField returns null when the key is absent; that null is turned into
                    // an exception so that it and any other failure here reach the one alert
                    // below.
                    theCountyCode = extractField(specialFunction.getCommandArgs(), "CountryCode");
                    if (theCountyCode == null) throw new Exception("CountryCode");
                } catch (Exception e)

                {
                    commonUtil.showAlert(internationalTransferForm.getTitle(), "CountryCode is not defiened in the params of SpecialFunction");
                    return;
                }
                // Example: with CountryCode "0012", an input of "+12345" becomes "0012345" and
                // passes this prefix test.
                if (!formattedNum.startsWith(theCountyCode)) {
                    commonUtil.showAlert(internationalTransferForm.getTitle(), getLocalizedString("InterCridetTransInputErrorMsg") + " " + theCountyCode);
                    return;
                }
                // Requires at least three digits after the country code: "0012345" is 7 characters
                // and the minimum for "0012" is 4 + 3 = 7, so it passes, while "001234" does not.
                if (formattedNum.length() < theCountyCode.length() + 3) {
                    commonUtil.showAlert(internationalTransferForm.getTitle(), getLocalizedString("InvalidPhoneFormat"));
                    return;
                }
                // Positions 0 to 2 become "1" to "3". With the third amount picked, the example
                // above sends "133*0012345*3".
                String selectedAmount = String.valueOf(amountChoice.getSelectedIndex() + 1);
                requestSender.send(specialFunction.getLabel(), new StringBuffer().append("133*").append(formattedNum).append("*").append(selectedAmount).toString());
                return;
            }
        }
        if (displayable == hatifForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            if (command == okCommand) {
                // toLocalNumber either returns a 9-character local number or null with lastError
                // set, and that message is shown as it is.
                String theTelNum = toLocalNumber(telField.getString());
                if (theTelNum == null) {
                    commonUtil.showAlert(hatifForm.getTitle(), lastError);
                    return;
                }
                boolean theNeedsNoSpace = false;
                // Only the NoSpace command variant joins the arguments and number with no space
                // between them. HatifCmd and HatifCmdNeedsAuth both get a space.
                if (specialFunction.getCommandName().equals("HatifCmdNeedsAuthNoSpace"))
                    theNeedsNoSpace = true;
                String theCmd = specialFunction.getCommandArgs();
                if (!theNeedsNoSpace)
                {
                    theCmd += " ";
                }
                theCmd += theTelNum;

                requestSender.send(specialFunction.getLabel(), theCmd);
                return;
            }
        }
        if (displayable == faxForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            // This block has no return after sending, but control just falls through the later
            // blocks, since each of them tests a different form by identity.
            if (command == okCommand) {
                String theTelNum = toLocalNumber(faxField.getString());
                if (theTelNum == null) {
                    commonUtil.showAlert(faxForm.getTitle(), lastError);
                    return;
                }
                String theCmd = specialFunction.getCommandArgs() + " " + theTelNum;
                requestSender.send(specialFunction.getLabel(), theCmd);
            }
        }
        if (displayable == ringForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            if (command == okCommand) {
                String theCode = ringCodeField.getString();
                if (theCode.length() == 0) {
                    commonUtil.showAlert(ringForm.getTitle(), getLocalizedString("SadaEnterRingCode"));
                    return;
                }
                // The code goes through UiHelper.arabicToWesternDigits before sending; it is not
                // changed in any other way.
                theCode = UiHelper.arabicToWesternDigits(theCode);

                String theCmd = specialFunction.getCommandArgs();
                // The space is added only for the exact name SadaEnterRing, so
                // SadaEnterRing_NoSpace sends the arguments and code joined together.
                if (specialFunction.getCommandName().equals("SadaEnterRing"))
                {
                    theCmd += " ";
                }
                theCmd += theCode;

                requestSender.send(specialFunction.getLabel(), theCmd);
                return;
            }
        }
        if (displayable == assignRingForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            if (command == okCommand) {
                String theCode = assignRingCodeField.getString();
                if (theCode.length() == 0) {
                    commonUtil.showAlert(assignRingForm.getTitle(), getLocalizedString("SadaEnterRingCode"));
                    return;
                }
                theCode = UiHelper.arabicToWesternDigits(theCode);

                // The number is checked with isValidMobile on the raw text and only normalized
                // afterwards, so the check sees what the user typed.
                String theTelNum = assignNumberField.getString();
                if (!commonUtil.isValidMobile(theTelNum)) {
                    commonUtil.showAlert(assignRingForm.getTitle(), getLocalizedString("InvalidMobOrTelNo"));
                    return;
                }
                theTelNum = UiHelper.normalizeSaudiNumber(theTelNum);

                String theCmd = specialFunction.getCommandArgs();
                if (specialFunction.getCommandName().equals("SadaAssignRingToPhoneNum"))
                {
                    theCmd += " ";
                }
                // Request is the arguments, an optional space, then the code and the number
                // separated by a space.
                theCmd += theCode + " " + theTelNum;

                requestSender.send(specialFunction.getLabel(), theCmd);
                return;
            }
        }
        if (displayable == changeNumForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            if (command == okCommand) {
                String theOldNum = oldNumberField.getString();
                String theNewNum = newNumberField.getString();
                // Both numbers are required, but they are sent as typed, with no normalizing or
                // format check.
                if (theOldNum.equals("") || theNewNum.equals("")) {
                    commonUtil.showAlert(changeNumForm.getTitle(), getLocalizedString("FFChangeNumEmptyFieldMsg"));
                    return;
                }
                String theCmd = specialFunction.getCommandArgs() + " " + theOldNum + " " + theNewNum;
                requestSender.send(specialFunction.getLabel(), theCmd);
            }
        }
        if (displayable == setAllNumbersForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            if (command == okCommand) {
                String the1stNum = setAllField1.getString();
                String the2ndNum = setAllField2.getString();
                String the3rdNum = setAllField3.getString();
                String the4thNum = setAllField4.getString();
                String the5thNum = setAllField5.getString();
                // Blank fields are skipped and each filled one adds a leading space. For example
                // "111", "", "333" give " 111 333", which is joined to the arguments with no extra
                // separator.
                String theNumsString = "";
                if (!the1stNum.equals(""))
                    theNumsString += " " + the1stNum;
                if (!the2ndNum.equals(""))
                    theNumsString += " " + the2ndNum;
                if (!the3rdNum.equals(""))
                    theNumsString += " " + the3rdNum;
                if (!the4thNum.equals(""))
                    theNumsString += " " + the4thNum;
                if (!the5thNum.equals(""))
                    theNumsString += " " + the5thNum;
                // This is empty only when all five fields were left blank.
                if (theNumsString.equals("")) {
                    commonUtil.showAlert(setAllNumbersForm.getTitle(), getLocalizedString("FFSetAll_NoNumEnteredMsg"));
                    return;
                }
                String theCmd = specialFunction.getCommandArgs() + theNumsString;
                requestSender.send(specialFunction.getLabel(), theCmd);
            }
        }
        if (displayable == hmawForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            if (command == okCommand) {
                String theTel = hmawTelField.getString();
                String theMobile1 = hmawMobileField1.getString();
                String theMobile2 = hmawMobileField2.getString();
                // The phone number and the first mobile are required; the second mobile is
                // optional.
                if (theTel.equals("") || theMobile1.equals("")) {
                    commonUtil.showAlert(hmawForm.getTitle(), getLocalizedString("HMawInputMissing"));
                    return;
                }
                theTel = toLocalNumber(theTel);
                if (theTel == null) {
                    commonUtil.showAlert(hmawForm.getTitle(), lastError);
                    return;
                }
                // Each mobile is normalized before isValidFullMobile checks it, so the check
                // covers the normalized form.
                theMobile1 = UiHelper.normalizeSaudiNumber(theMobile1);
                if (!commonUtil.isValidFullMobile(theMobile1)) {
                    commonUtil.showAlert(theMobile1, getLocalizedString("InvalidMN"));
                    return;
                }
                if (!theMobile2.equals("")) {
                    theMobile2 = UiHelper.normalizeSaudiNumber(theMobile2);
                    if (!commonUtil.isValidFullMobile(theMobile2)) {
                        commonUtil.showAlert(theMobile2, getLocalizedString("InvalidMN"));
                        return;
                    }
                }
                // Request is the arguments, then the local phone number, the first mobile and the
                // second one if given, all separated by spaces.
                String theNumbers = theTel + " " + theMobile1;
                if (!theMobile2.equals(""))
                    theNumbers += " " + theMobile2;
                String theCmd = specialFunction.getCommandArgs() + " " + theNumbers;
                requestSender.send(specialFunction.getLabel(), theCmd);
            }
        }
        if (displayable == qitafForm) {
            if (command == backCommand)
                display.setCurrent(returnScreen);
            if (command == okCommand) {
                String theMobile = qitafMobileField.getString();
                // This field has no separate empty check; an empty entry is left for
                // isValidFullMobile to reject.
                theMobile = UiHelper.normalizeSaudiNumber(theMobile);
                if (!commonUtil.isValidFullMobile(theMobile)) {
                    commonUtil.showAlert(theMobile, getLocalizedString("InvalidMN"));
                    return;
                }
                String thePoints = qitafPointsChoice.getString(qitafPointsChoice.getSelectedIndex());
                // Takes the label up to its first space, so "60 Points" yields "60". This depends
                // on buildQitafForm starting each label with the number followed by a space.
                thePoints = thePoints.substring(0, thePoints.indexOf(' '));
                String theCmd = specialFunction.getCommandArgs() + " " + theMobile + " " + thePoints;
                requestSender.send(specialFunction.getLabel(), theCmd);
            }
        }
        if (displayable == sawaTransferForm) {
            // Cancel also clears both fields, so the next visit starts empty, unlike forms that
            // keep their text.
            if (command == cancelCommand) {
                display.setCurrent(returnScreen);
                sawaDestField.setString("");
                sawaAmountField.setString("");

            }
            // Any command of type OK is accepted here, not just okCommand by identity.
            if (command.getCommandType() == Command.OK) {

                if (!commonUtil.isValidFullMobile(sawaDestField.getString())) {
                    commonUtil.showAlert(sawaTransferForm.getTitle(), getLocalizedString("InvalidMN"));
                    return;
                }
                if (sawaAmountField.getString().length() == 0) {
                    commonUtil.showAlert(sawaTransferForm.getTitle(), getLocalizedString("SawaEnterAmount"));
                    return;
                }
                // The field is NUMERIC with a maximum of 3 characters, so the parsed value is
                // small. The inclusive range 10 to 100 accepts "10" and "100" and rejects "9" and
                // "101".
                int theSawaAmount = Integer.parseInt(sawaAmountField.getString());
                if (theSawaAmount < 10 || theSawaAmount > 100) {
                    commonUtil.showAlert(sawaTransferForm.getTitle(), getLocalizedString("SawaInvalidAmount"));
                    return;
                }
                String theTel = sawaDestField.getString();
                // A 13-character entry drops its first four characters and a 14-character entry
                // its first five, each replaced by "0". Any other length is sent unchanged.
                if (theTel.length() == 13)
                    theTel = "0" + theTel.substring(4);
                if (theTel.length() == 14)
                    theTel = "0" + theTel.substring(5);
                // The amount is sent as the field text, not as the parsed int, so "050" passes the
                // range check as 50 and is sent as "050".
                String theCmd = "*133*" + theTel + "*" + sawaAmountField.getString() + "*#";
                // Goes to the fixed destination "1500" instead of through send, and passes
                // returnScreen along with it.
                requestSender.sendTo("1500", theCmd, returnScreen);
            }
        }
        if (displayable == sawaChargeForm) {
            if (command == cancelCommand) {
                display.setCurrent(returnScreen);
                cardNumberField.setString("");
            } else if (command == okCommand) {
                // Only a minimum of 13 characters is checked; the field itself allows up to 20
                // digits.
                if (cardNumberField.getString().length() < 13) {
                    commonUtil.showAlert(sawaChargeForm.getTitle(), getLocalizedString("invalidCardNo"));
                    return;
                }
                String theCmd = "*155*" + cardNumberField.getString() + "#";
                requestSender.sendTo("1500", theCmd, returnScreen);
            }
        }
        if (displayable == smsCopyForm) {
            if (command == cancelCommand) {
                display.setCurrent(returnScreen);
            } else if (command == okCommand) {
                String theStcMobile = stcNumberField.getString();
                String theInterNum = interNumberField.getString();
                String theEmail = emailField.getString();
                String theEmpty = "";
                // At least one of the three destinations must be filled; each filled one is then
                // checked on its own.
                if (theStcMobile.equals(theEmpty) && theInterNum.equals(theEmpty) && theEmail.equals(theEmpty)) {
                    commonUtil.showAlert(smsCopyForm.getTitle(), getLocalizedString("SMSCopyServ_NoDestInput"));
                    return;
                }
                if (!theStcMobile.equals(theEmpty) && !commonUtil.isValidFullMobile(theStcMobile)) {
                    commonUtil.showAlert(smsCopyForm.getTitle(), getLocalizedString("SMSCopyServ_InvalidSTCMobile"));
                    return;
                }
                if (!theInterNum.equals(theEmpty)) {
                    boolean theInvalidInterFlag = true;
                    // An international number counts as valid only if it starts with "+" or "00"
                    // and has at least 4 characters, so "+12" is rejected and "+123" is accepted.
                    if (theInterNum.startsWith("+") || theInterNum.startsWith("00")) {
                        theInvalidInterFlag = false;
                        if (theInterNum.length() < 4)
                            theInvalidInterFlag = true;
                    }
                    if (theInvalidInterFlag) {
                        commonUtil.showAlert(smsCopyForm.getTitle(), getLocalizedString("SMSCopyServ_InvalidInterMobile"));
                        return;
                    }
                }
                if (!theEmail.equals(theEmpty)) {
                    boolean theInvalidEmailFlag = true;
                    int theIndex;
                    // Needs an "@" that is neither first nor last, using its first occurrence:
                    // "a@b" passes, while "@b" and "a@" fail.
                    if (((theIndex = theEmail.indexOf("@")) != -1) && (theIndex != 0) && (theIndex != theEmail.length() - 1))
                        theInvalidEmailFlag = false;

                    if (theInvalidEmailFlag) {
                        commonUtil.showAlert(smsCopyForm.getTitle(), getLocalizedString("SMSCopyServ_InvalidEmail"));
                        return;
                    }
                }
                // Destinations follow a "#" and each one ends with a comma. For example arguments
                // "X" with a mobile M and an email E give "X#M,E," before the trim below.
                String theDestString = specialFunction.getCommandArgs() + "#";
                if (!theStcMobile.equals(theEmpty))
                    theDestString += theStcMobile + ",";
                if (!theInterNum.equals(theEmpty))
                    theDestString += theInterNum + ",";
                if (!theEmail.equals(theEmpty))
                    theDestString += theEmail + ",";

                // Removes the final comma. At least one destination was required above, so there
                // is always a trailing comma to remove.
                theDestString = theDestString.substring(0, theDestString.length() - 1);
                requestSender.send(specialFunction.getLabel(), theDestString);
            }
        }
        if (displayable == textInputForm) {
            if (command == cancelCommand) {
                display.setCurrent(returnScreen);
            } else if (command == okCommand) {
                if (textInputField.getString().length() == 0) {
                    commonUtil.showAlert(textInputForm.getTitle(), getLocalizedString("EmptyText"));
                    return;
                } else {
                    // The arguments and the text are joined with no separator; any spacing must
                    // come from the arguments themselves.
                    requestSender.send(specialFunction.getLabel(), (new StringBuffer().append(specialFunction.getCommandArgs()).append(textInputField.getString())).toString());

                }
            }
        }
        if (displayable == mobileNumForm)
        {
            if (command == cancelCommand) {
                display.setCurrent(returnScreen);
            } else if (command == okCommand) {

                String thePhoneNum = mobileField.getString();
                if (thePhoneNum.equals("")) {
                    commonUtil.showAlert(mobileNumForm.getTitle(), getLocalizedString("PleaseEnterMobileNum"));
                    return;
                } else if (!UiHelper.isInternationalNumber(thePhoneNum) && !commonUtil.isValidFullMobile(thePhoneNum))
                {
                    commonUtil.showAlert(mobileNumForm.getTitle(), getLocalizedString("InvalidMN"));
                    return;
                }
                String theCmd = specialFunction.getCommandArgs();

                // The space is added only for CodeThenMobileNum; CodeThenMobileNumNoSpace joins
                // the arguments and number directly.
                if (specialFunction.getCommandName().equals("CodeThenMobileNum"))
                {
                    theCmd += " ";
                }
                theCmd += thePhoneNum;

                requestSender.send(specialFunction.getLabel(), theCmd);
                return;
            }
        }
    }

    /**
     * Stores the node and return screen for the handlers, then shows the screen or runs the action
     * its command name selects. Returns false only for AddWatchTVItem and LoadTVChList, and true
     * for every other branch, including an unknown command name.
     */
    final boolean showSpecialFunction(MenuNode specialFunction, Displayable returnScreen) {
        this.specialFunction = specialFunction;
        this.returnScreen = returnScreen;
        // The language is read again on each call, so the title and text follow the current
        // setting even though the command labels were fixed in the constructor.
        this.arabicSelected = this.app.isArabicLangSelected();
        String theCmdType = this.specialFunction.getCommandName();

        String theTitle;
        String theText;
        // Arabic takes the node's title and text, and otherwise its description and value. theText
        // supplies keyed values such as Amount1, Note and InputTitle through extractField.
        if (this.arabicSelected) {
            theTitle = this.specialFunction.title;
            theText = this.specialFunction.getText();
        } else {
            theTitle = this.specialFunction.description;
            theText = this.specialFunction.getValue();
        }

        if (theCmdType.equals("CodeThenPhoneNum")) {
            if (this.phoneForm == null) {
                this.phoneForm = new Form(null);
                this.phoneForm.addCommand(this.backCommand);
                this.phoneForm.addCommand(this.okCommand);
                this.phoneForm.setCommandListener(this);
                // Up to 15 characters.
                this.phoneField = new TextField(this.getLocalizedString("EnterPhoneNum"), "", 15, TextField.PHONENUMBER);
                this.phoneField.setInitialInputMode("IS_LATIN_DIGITS");
                // On Nokia Communicator devices OK is also placed on the field, and
                // commandAction(Command, Item) forwards it to the form handler.
                if (this.featureFlags.isNokiaCommunicator) {
                    this.phoneField.addCommand(this.okCommand);
                    this.phoneField.setItemCommandListener(this);
                }
                this.commonUtil.appendField(this.phoneField, this.phoneForm);
            }
            this.phoneForm.setTitle(theTitle);
            this.display.setCurrent(this.phoneForm);
            return true;
        } else if (theCmdType.equals("HatifCmd")) {
            // buildHatifForm refills the form each time, so the authorization note appears only
            // for the NeedsAuth variants.
            this.buildHatifForm(false).setTitle(theTitle);
            this.display.setCurrent(this.hatifForm);
            return true;
        } else if (theCmdType.equals("HatifCmdNeedsAuth") || theCmdType.equals("HatifCmdNeedsAuthNoSpace")) {
            this.buildHatifForm(true).setTitle(theTitle);
            this.display.setCurrent(this.hatifForm);
            return true;
        } else if (theCmdType.equals("AddWatchTVItem")) {
            // && binds tighter than ||, so the list loads when the device is S60 but not in the
            // 6600 family, or when the Sony Ericsson special flag is set. It loads only once,
            // while tvChannelList is still null.
            if (this.tvChannelList == null && (this.featureFlags.isS60 && !this.featureFlags.isNokia6600Family || this.featureFlags.isSonyEricssonSpecial)) {
                this.tvChannelList = this.resourceLoader.loadRootItem("3G_TVChannels.md");
                // Places the channel list as child number 3 of this node and points its command at
                // the LoadTVChList branch below, which fills its children on demand.
                this.specialFunction.insertChild(3, this.tvChannelList);
                this.tvChannelList.command = "$SF LoadTVChList";
                this.tvChannelList.argument = this.tvChannelList.command;
            }
            return false;
        } else if (theCmdType.equals("LoadTVChList")) {
            // Loads the channel entries only on the first visit, when the node has no children
            // yet.
            if (this.tvChannelList.children == null) {
                this.resourceLoader.loadMenuTree(this.tvChannelList, "3G_TVChannels.md");
            }
            return false;
        } else if (theCmdType.equals("AlJawalBillViaFax")) {
            this.buildFaxForm().setTitle(theTitle);
            // buildFaxForm returns the same cached form on the second call, so the titled form is
            // the one shown. The same holds for the other builder pairs below.
            this.display.setCurrent(this.buildFaxForm());
            return true;
        } else if (theCmdType.equals("ShowCh")) {
            try {
                // In MIDP, platformRequest returns true when the app must exit before the request
                // can be handled, so the app is closed in that case.
                if (this.app.getMideltObj().platformRequest(new StringBuffer().append("rtsp://10.227.19.18:554/live/broadcast").append(this.specialFunction.getCommandArgs()).append(".sdp").toString())) {
                    this.app.closeApp();
                }
            } catch (Exception ex) {
                // Any failure to open the stream, such as a refused permission, is shown as a
                // localized alert and the current screen stays.
                this.commonUtil.showAlert(this.getLocalizedString("OpenURLPermissionErrorTitle"), this.getLocalizedString("OpenURLPermissionError"));
            }
            return true;
        } else if (theCmdType.startsWith("Sawa")) {
            // Only these two Sawa names show a form; any other name starting with "Sawa" does
            // nothing and still returns true.
            if (theCmdType.equals("SawaChargeCard")) {
                this.buildSawaChargeForm().setTitle(theTitle);
                this.display.setCurrent(this.buildSawaChargeForm());
            }
            if (theCmdType.equals("SawaTransferAmount")) {
                this.buildSawaTransferForm().setTitle(theTitle);
                this.display.setCurrent(this.buildSawaTransferForm());
            }
            return true;
        } else if (theCmdType.equals("SadaEnterRing") || theCmdType.equals("SadaEnterRing_NoSpace")) {
            this.buildRingForm().setTitle(theTitle);
            this.display.setCurrent(this.buildRingForm());
            return true;
        } else if (theCmdType.equals("SadaAssignRingToPhoneNum") || theCmdType.equals("SadaAssignRingToPhone_NoSpace")) {
            this.buildAssignRingForm().setTitle(theTitle);
            this.display.setCurrent(this.buildAssignRingForm());
            return true;
        } else if (theCmdType.equals("FF_ChangeNum")) {
            this.buildChangeNumForm().setTitle(theTitle);
            this.display.setCurrent(this.buildChangeNumForm());
            return true;
        } else if (theCmdType.equals("FF_SetAllNumbers")) {
            this.buildSetAllNumbersForm().setTitle(theTitle);
            this.display.setCurrent(this.buildSetAllNumbersForm());
            return true;
        } else if (theCmdType.equals("HMjd_SetNumbers")) {
            this.buildHmawForm().setTitle(theTitle);
            this.display.setCurrent(this.buildHmawForm());
            return true;
        } else if (theCmdType.equals("QitafTransferPoints")) {
            this.buildQitafForm().setTitle(theTitle);
            this.display.setCurrent(this.buildQitafForm());
            return true;
        } else if (theCmdType.equals("GoToURL")) {
            try {
                if (this.app.getMideltObj().platformRequest(this.specialFunction.getCommandArgs())) {
                    this.app.closeApp();
                }
            } catch (Exception ex) {
                this.commonUtil.showAlert(this.getLocalizedString("OpenURLPermissionErrorTitle"), this.getLocalizedString("OpenURLPermissionError"));
            }
            return true;
        } else if (theCmdType.equals("InterTransferAmount")) {
            // This form and its items are created once, but the form is cleared and refilled below
            // on every visit, so the amounts and note follow the current node.
            if (this.internationalTransferForm == null) {
                this.internationalTransferForm = new Form(this.getLocalizedString("TransferCredit"));
                this.internationalTransferForm.addCommand(this.backCommand);
                this.internationalTransferForm.addCommand(this.okCommand);
                this.internationalTransferForm.setCommandListener(this);
                this.intlCountryField = new TextField(null, null, 18, TextField.PHONENUMBER);
                this.amountChoice = new ChoiceGroup(this.getLocalizedString("SelectAmount"), Choice.EXCLUSIVE);
            }
            this.internationalTransferForm.deleteAll();
            // The amount choices are cleared too, so entries from a previous node are not kept.
            this.amountChoice.deleteAll();
            this.intlCountryField.setLabel(this.getLocalizedString("EnterPhoneNum"));
            this.commonUtil.appendField(this.intlCountryField, this.internationalTransferForm);
            // The three choice labels come from the node text's Amount1 to Amount3 values, and the
            // handler sends the picked position.
            this.amountChoice.append(this.extractField(theText, "Amount1"), null);
            this.amountChoice.append(this.extractField(theText, "Amount2"), null);
            this.amountChoice.append(this.extractField(theText, "Amount3"), null);
            this.internationalTransferForm.append(this.amountChoice);
            this.commonUtil.appendItem(null, this.extractField(theText, "Note"), this.internationalTransferForm);
            this.display.setCurrent(this.internationalTransferForm);
            return true;
        } else if (theCmdType.equals("SMSCopyServ_CodeThenDestinations")) {
            if (smsCopyForm == null) {
                smsCopyForm = new Form(null);
                smsCopyForm.addCommand(okCommand);
                smsCopyForm.addCommand(cancelCommand);
                smsCopyForm.setCommandListener(this);
                // Fields are created and added once, so the typed destinations stay between
                // visits.
                stcNumberField = new TextField(getLocalizedString("SMSCopyServ_STCMobile"), "", 14, TextField.PHONENUMBER);
                commonUtil.appendField(stcNumberField, smsCopyForm);
                interNumberField = new TextField(getLocalizedString("SMSCopyServ_InterMobile"), "", 18, TextField.PHONENUMBER);
                commonUtil.appendField(interNumberField, smsCopyForm);
                emailField = new TextField(getLocalizedString("SMSCopyServ_Email"), "", 50, TextField.EMAILADDR);

                commonUtil.appendField(emailField, smsCopyForm);
            }
            smsCopyForm.setTitle(theTitle);
            display.setCurrent(smsCopyForm);
            return true;
        } else if (theCmdType.equals("CommandThenTextInput")) {
            if (textInputForm == null) {
                textInputForm = new Form(null);
                textInputForm.addCommand(okCommand);
                textInputForm.addCommand(cancelCommand);
                textInputForm.setCommandListener(this);
                textInputField = new TextField(null, "", 300, TextField.ANY);
                commonUtil.appendField(textInputField, textInputForm);
            }
            textInputForm.setTitle(theTitle);
            // The label comes from the node text's InputTitle value and is reset on every visit.
            textInputField.setLabel(extractField(theText, "InputTitle"));
            display.setCurrent(textInputForm);
            return true;
        }
        else if (theCmdType.equals("CodeThenMobileNum") || theCmdType.equals("CodeThenMobileNumNoSpace")) {
            if (mobileNumForm == null) {
                mobileNumForm = new Form("");
                mobileNumForm.addCommand(okCommand);
                mobileNumForm.addCommand(cancelCommand);
                mobileNumForm.setCommandListener(this);
                mobileField = new TextField(getLocalizedString("EnterMobileNum"), null, 18, TextField.PHONENUMBER);
            }

            mobileNumForm.setTitle(theTitle);
            // The form is cleared and the same mobileField is added again, so typed text stays
            // while the optional note follows the current node.
            mobileNumForm.deleteAll();
            commonUtil.appendField(mobileField, mobileNumForm);
            String theNote;
            if ((theNote = extractField(theText, "Note")) != null)
                commonUtil.appendItem(null, extractField(theText, "Note"), mobileNumForm);

            display.setCurrent(mobileNumForm);
            return true;
        }
        else {
            // An unknown command name still returns true, after an alert naming the name.
            this.commonUtil.showAlert("Error", new StringBuffer().append("Special function not found: \"").append(theCmdType).append("\"").toString());
            return true;
        }
    }

    /**
     * Creates the form and field once, but clears and refills the form on every call so the note's
     * presence follows withAuthNote. The field object is reused, so its text stays.
     */
    private Form buildHatifForm(boolean withAuthNote) {
        if (this.hatifForm == null) {
            this.hatifForm = new Form("");
            this.hatifForm.addCommand(this.backCommand);
            this.hatifForm.addCommand(this.okCommand);
            this.hatifForm.setCommandListener(this);
            // 13 characters fits the longest form toLocalNumber accepts, the 13-character "00966"
            // one.
            this.telField = new TextField(this.getLocalizedString("EnterTelNo"), "", 13, TextField.PHONENUMBER);
            this.telField.setInitialInputMode("IS_LATIN_DIGITS");
            if (this.featureFlags.isNokiaCommunicator) {
                this.telField.addCommand(this.okCommand);
                this.telField.setItemCommandListener(this);
            }
        }
        this.hatifForm.deleteAll();
        this.commonUtil.appendField(this.telField, this.hatifForm);
        if (withAuthNote) {
            this.commonUtil.appendItem(null, this.getLocalizedString("ALHATIF_AuthNote"), this.hatifForm);
        }
        return this.hatifForm;
    }

    /**
     * Unlike buildHatifForm, this one fills the form only once, so the field and note are added
     * just the first time.
     */
    private Form buildFaxForm() {
        if (this.faxForm == null) {
            this.faxForm = new Form("");
            this.faxForm.addCommand(this.backCommand);
            this.faxForm.addCommand(this.okCommand);
            this.faxForm.setCommandListener(this);
            this.faxField = new TextField(this.getLocalizedString("EnterFaxNo"), "", 13, TextField.PHONENUMBER);
            this.faxField.setInitialInputMode("IS_LATIN_DIGITS");
            this.commonUtil.appendField(this.faxField, this.faxForm);
            if (this.featureFlags.isNokiaCommunicator) {
                this.faxField.addCommand(this.okCommand);
                this.faxField.setItemCommandListener(this);
            }
            this.commonUtil.appendItem(null, this.getLocalizedString("BillViaFax"), this.faxForm);
        }
        return this.faxForm;
    }

    private Form buildRingForm() {
        if (this.ringForm == null) {
            this.ringForm = new Form("");
            this.ringForm.addCommand(this.backCommand);
            this.ringForm.addCommand(this.okCommand);
            this.ringForm.setCommandListener(this);
            // Ring codes have up to 8 digits.
            this.ringCodeField = new TextField(this.getLocalizedString("SadaEnterRingCode"), "", 8, TextField.NUMERIC);
            this.commonUtil.appendField(this.ringCodeField, this.ringForm);
        }
        return this.ringForm;
    }

    private Form buildAssignRingForm() {
        if (this.assignRingForm == null) {
            this.assignRingForm = new Form("");
            this.assignRingForm.addCommand(this.backCommand);
            this.assignRingForm.addCommand(this.okCommand);
            this.assignRingForm.setCommandListener(this);
            this.assignRingCodeField = new TextField(this.getLocalizedString("SadaEnterRingCode"), "", 8, TextField.NUMERIC);
            // 14 characters allows a number with a leading "00" prefix; isValidMobile then decides
            // whether it is accepted.
            this.assignNumberField = new TextField(this.getLocalizedString("SadaSelectNumber"), "", 14, TextField.PHONENUMBER);
            this.commonUtil.appendField(this.assignRingCodeField, this.assignRingForm);
            this.commonUtil.appendField(this.assignNumberField, this.assignRingForm);
        }
        return this.assignRingForm;
    }

    private Form buildChangeNumForm() {
        if (this.changeNumForm == null) {
            this.changeNumForm = new Form("");
            this.changeNumForm.addCommand(this.backCommand);
            this.changeNumForm.addCommand(this.okCommand);
            this.changeNumForm.setCommandListener(this);
            this.oldNumberField = new TextField(this.getLocalizedString("PhoneNumToChange"), "", 20, TextField.PHONENUMBER);
            this.newNumberField = new TextField(this.getLocalizedString("NewPhoneNum"), "", 20, TextField.PHONENUMBER);
            this.commonUtil.appendField(this.oldNumberField, this.changeNumForm);
            this.commonUtil.appendField(this.newNumberField, this.changeNumForm);
        }
        return this.changeNumForm;
    }

    private Form buildSetAllNumbersForm() {
        if (this.setAllNumbersForm == null) {
            this.setAllNumbersForm = new Form("");
            this.setAllNumbersForm.addCommand(this.backCommand);
            this.setAllNumbersForm.addCommand(this.okCommand);
            this.setAllNumbersForm.setCommandListener(this);
            // Five separate optional fields; the handler joins whichever are filled, in order.
            this.setAllField1 = new TextField(this.getLocalizedString("PhoneNum1"), "", 20, TextField.PHONENUMBER);
            this.setAllField2 = new TextField(this.getLocalizedString("PhoneNum2"), "", 20, TextField.PHONENUMBER);
            this.setAllField3 = new TextField(this.getLocalizedString("PhoneNum3"), "", 20, TextField.PHONENUMBER);
            this.setAllField4 = new TextField(this.getLocalizedString("PhoneNum4"), "", 20, TextField.PHONENUMBER);
            this.setAllField5 = new TextField(this.getLocalizedString("PhoneNum5"), "", 20, TextField.PHONENUMBER);
            this.commonUtil.appendField(this.setAllField1, this.setAllNumbersForm);
            this.commonUtil.appendField(this.setAllField2, this.setAllNumbersForm);
            this.commonUtil.appendField(this.setAllField3, this.setAllNumbersForm);
            this.commonUtil.appendField(this.setAllField4, this.setAllNumbersForm);
            this.commonUtil.appendField(this.setAllField5, this.setAllNumbersForm);
        }
        return this.setAllNumbersForm;
    }

    private Form buildHmawForm() {
        if (this.hmawForm == null) {
            this.hmawForm = new Form("");
            this.hmawForm.addCommand(this.backCommand);
            this.hmawForm.addCommand(this.okCommand);
            this.hmawForm.setCommandListener(this);
            this.hmawTelField = new TextField(this.getLocalizedString("EnterTelNo"), "", 13, TextField.PHONENUMBER);
            this.hmawMobileField1 = new TextField(this.getLocalizedString("HMawMobileNum1"), null, 14, TextField.PHONENUMBER);
            this.hmawMobileField2 = new TextField(this.getLocalizedString("HMawMobileNum2"), null, 14, TextField.PHONENUMBER);
            this.commonUtil.appendField(this.hmawTelField, this.hmawForm);
            // The note sits between the phone number and the mobile fields, so it is shown under
            // the first field.
            this.commonUtil.appendItem(null, this.getLocalizedString("HMawNote1"), this.hmawForm);
            this.commonUtil.appendField(this.hmawMobileField1, this.hmawForm);
            this.commonUtil.appendField(this.hmawMobileField2, this.hmawForm);
        }
        return this.hmawForm;
    }

    private Form buildQitafForm() {
        if (this.qitafForm == null) {
            this.qitafForm = new Form("");
            this.qitafForm.addCommand(this.backCommand);
            this.qitafForm.addCommand(this.okCommand);
            this.qitafForm.setCommandListener(this);
            this.qitafMobileField = new TextField(this.getLocalizedString("QitafToMobileNum"), null, 14, TextField.PHONENUMBER);
            this.qitafPointsChoice = new ChoiceGroup(this.getLocalizedString("QitafNumOfPoints"), Choice.EXCLUSIVE);
            // Each label starts with the point count and a space; the OK handler cuts at that
            // first space to get the number.
            this.qitafPointsChoice.append(new StringBuffer().append("20 ").append(this.getLocalizedString("Points")).toString(), null);
            this.qitafPointsChoice.append(new StringBuffer().append("40 ").append(this.getLocalizedString("Points")).toString(), null);
            this.qitafPointsChoice.append(new StringBuffer().append("60 ").append(this.getLocalizedString("Points")).toString(), null);
            this.qitafPointsChoice.append(new StringBuffer().append("80 ").append(this.getLocalizedString("Points")).toString(), null);
            this.qitafPointsChoice.append(new StringBuffer().append("100 ").append(this.getLocalizedString("Points")).toString(), null);
            this.commonUtil.appendField(this.qitafMobileField, this.qitafForm);
            this.qitafForm.append(this.qitafPointsChoice);
        }
        return this.qitafForm;
    }

    private Form buildSawaTransferForm() {
        if (this.sawaTransferForm == null) {
            this.sawaTransferForm = new Form(null);
            this.sawaTransferForm.addCommand(this.okCommand);
            this.sawaTransferForm.addCommand(this.cancelCommand);
            this.sawaTransferForm.setCommandListener(this);
            this.sawaDestField = new TextField(this.getLocalizedString("SawaDestMobileNo"), "", 14, TextField.PHONENUMBER);
            // Only Sony Ericsson devices get the call command as the field's default, letting the
            // user dial the typed number from the field.
            if (this.featureFlags.isSonyEricsson) {
                this.sawaDestField.setDefaultCommand(this.callCommand);
            }
            // The item listener is set on every device, so the call command, when present, reaches
            // commandAction(Command, Item).
            this.sawaDestField.setItemCommandListener(this);

            // The amount field is NUMERIC with 3 characters, which covers the 10 to 100 range the
            // handler enforces.
            this.sawaAmountField = new TextField(this.getLocalizedString("SawaAmountToTrnas"), "", 3, TextField.NUMERIC);
            this.sawaDestField.setInitialInputMode("UCB_BASIC_LATIN");
            this.sawaAmountField.setInitialInputMode("UCB_BASIC_LATIN");
            this.commonUtil.appendField(this.sawaDestField, this.sawaTransferForm);
            this.commonUtil.appendField(this.sawaAmountField, this.sawaTransferForm);

            // On Communicator devices OK is put on both fields; commandAction(Command, Item)
            // forwards it because this form is showing.
            if (this.featureFlags.isNokiaCommunicator) {
                this.sawaDestField.addCommand(this.okCommand);
                this.sawaAmountField.addCommand(this.okCommand);
                this.sawaDestField.setItemCommandListener(this);
                this.sawaAmountField.setItemCommandListener(this);
            }
        }
        return this.sawaTransferForm;
    }

    private Form buildSawaChargeForm() {
        if (this.sawaChargeForm == null) {
            this.sawaChargeForm = new Form(null);
            this.sawaChargeForm.addCommand(this.okCommand);
            this.sawaChargeForm.addCommand(this.cancelCommand);
            this.sawaChargeForm.setCommandListener(this);
            // Up to 20 digits can be typed; the handler requires at least 13.
            this.cardNumberField = new TextField(this.getLocalizedString("EnterCardNo"), "", 20, TextField.NUMERIC);
            this.cardNumberField.setInitialInputMode("UCB_BASIC_LATIN");
            this.commonUtil.appendField(this.cardNumberField, this.sawaChargeForm);
        }
        return this.sawaChargeForm;
    }

    // Converts a 9-digit, +966 or 00966 number to local form; on failure stores the message in lastError
    private String toLocalNumber(String number) {
        // Results: a 9-character number starting with '0' is returned as is, and "+96612345678"
        // (12 characters) or "0096612345678" (13) become "012345678". So every non-null result has
        // 9 characters and starts with '0'.
        if (number.length() < 9) {
            this.lastError = this.getLocalizedString("TelNoErr1");
            return null;
        } else if (number.length() == 9) {
            if (number.charAt(0) == '0')
                return number;
            this.lastError = this.getLocalizedString("TelNoErr2");
            return null;
        } else if (number.length() == 12) {
            if (number.substring(0, 4).equals("+966"))
                return new StringBuffer().append("0").append(number.substring(4)).toString();
            this.lastError = this.getLocalizedString("TelNoErr3");
            return null;
        } else if (number.length() == 13) {
            if (number.substring(0, 5).equals("00966"))
                return new StringBuffer().append("0").append(number.substring(5)).toString();
            this.lastError = this.getLocalizedString("TelNoErr3");
            return null;
        } else {
            this.lastError = this.getLocalizedString("TelNoErr3");
            return null;
        }
    }

    // The value starts two characters after the key and runs up to the next double quote
    private static String extractField(String text, String key) {
        int theIndex;
        if ((theIndex = text.indexOf(key)) == -1)
            return null;

        theIndex += key.length() + 2;
        int theEndIndex = text.indexOf('\"', theIndex);
        if (theEndIndex == -1)
            return null;

        return text.substring(theIndex, theEndIndex);
    }

    /**
     * Falls back to the table's "KeyNotFound" entry; if that entry is missing too, the result is
     * null.
     */
    private String getLocalizedString(String key) {
        String theString = (String) this.localeStrings.get(key);
        if (theString != null)
            return theString;

        theString = (String) this.localeStrings.get("KeyNotFound");
        return theString;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private UiHelper commonUtil;
    private AppContext app;
    private SmsSender requestSender;
    /**
     * Refreshed on every showSpecialFunction call; used only there, to choose the node's title and
     * text.
     */
    private boolean arabicSelected;
    private DeviceModel featureFlags;
    /**
     * Filled once by the constructor from the strings file for the current language and read
     * through getLocalizedString.
     */
    private Hashtable localeStrings = new Hashtable(40);
    /**
     * Cancel and Back are separate objects even though both have the BACK type; most forms get one
     * or the other, and their handlers compare by identity.
     */
    private Command okCommand, cancelCommand, backCommand, callCommand;
    private Display display;
    /**
     * Screen every Back or Cancel goes to; set with specialFunction by showSpecialFunction, and
     * also passed to sendTo by the two Sawa forms.
     */
    private Displayable returnScreen;
    private MenuLoader resourceLoader;
}
