/*
 * Lets the user pick contacts from an open PIM list. MULTIPLE mode is used for sending cards or
 * SMS, and EXCLUSIVE mode hands one contact back to an AlarmEditForm. The constructor starts a
 * thread that fills contactChoices and contactItems in the same order, so choice index i matches
 * vector element i; the select command is added only after that load. In multi mode, Select either
 * opens a DateSendForm with the checked items or sends at once to each checked contact's first
 * number. itemStateChanged caps the checks at 10.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

import main.GreetingCards;

public final class ContactSelectForm extends Form implements CommandListener 
                                                            ,ItemStateListener
{
    /**
     * Not added in the constructor; the loader thread adds it after filling the list.
     */
    private final Command selectCommand = new Command(GreetingCards.language.getString(17), 
                Command.ITEM, 
                1);
    private final Command backCommand = new Command(GreetingCards.language.getString(41), 
                Command.BACK, 
                1);
    
    public ChoiceGroup contactChoices;
    private final Displayable previousScreen;

    public String cardKind;
    private final PIMList contactList;
    private final int listType;
    
    /**
     * Field initializers run in order, so openDialogOnSelect below starts true. A later change to
     * openDialogByDefault does not affect it.
     */
    public boolean openDialogByDefault = true;
    public boolean multiSelect;
    public boolean openDialogOnSelect = this.openDialogByDefault;
    /**
     * Parallel to contactChoices: element i is the PIMItem shown as choice i.
     */
    private final Vector contactItems = new Vector();

    public ContactSelectForm(
                        final Displayable previousScreen,
                        int listType, 
                        PIMList contactList, 
                        String cardKind, 
                        boolean multiSelect
                    ) throws PIMException 
    {
        // The title is the same English text in every language.
        super("Select Contacts");
        this.multiSelect = multiSelect;
        if (multiSelect)
        {
            this.contactChoices = new ChoiceGroup("Contacts:", 
                    Choice.MULTIPLE);
        }
        else
        {
            this.contactChoices = new ChoiceGroup("Contacts:", 
                    Choice.EXCLUSIVE);
        }
        this.previousScreen = previousScreen;
        this.cardKind = cardKind;
        this.listType = listType;
        this.contactList = contactList;
        // Starts the background load only after the fields it reads are assigned.
        this.loadContacts();
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.setItemStateListener(this);
    }
    
    /**
     * Runs on a separate thread and locks the form while it works. It first clears the form, the
     * select command and contactItems, then walks every item of the PIM list.
     */
    private void loadContacts() {
        new Thread(new Runnable() {
            private final ContactSelectForm form;
            {
                form = ContactSelectForm.this;
            } 
            
            public final void run() {
                synchronized (form){
                    try {
                        form.deleteAll();
                        form.removeCommand(selectCommand);
                        form.contactItems.removeAllElements();
                        // PIMException and SecurityException from the walk are caught below and
                        // shown over the previous screen, not this form.
                        Enumeration e = form.contactList.items();
                        while (e.hasMoreElements()) {
                            PIMItem item = (PIMItem) e.nextElement();
                            if (form.listType == 1) {
                                System.out.println("list type contact" + form.listType);
                            }
                            String displayName;
                            // A contact without a usable name still gets an entry with a
                            // placeholder label, which keeps the two lists aligned by index.
                            if ((displayName=ContactSelectForm.getContactName(item))
                                    ==null)
                            {
                                displayName="<Incomplete data>";
                            }
                            form.contactItems.addElement(item);
                            form.contactChoices.append(displayName, null);
                        }
                        form.append(form.contactChoices);
                        if (form.size() > 0) {
                            form.addCommand(selectCommand);
                        }
                    } catch (PIMException pimerror) {
                        pimerror.printStackTrace();
                        // The error returns to the screen that opened this form.
                        showAccessError(form.previousScreen);
                    } catch (SecurityException secE) {
                        showAccessError(form.previousScreen);
                    }
                }
            }
        }).start();    
    }
     /**
      * Shows a language-specific error over returnScreen. LanguageStore.selectedLanguage selects the text: 0
      * Arabic, 1 English, 2 French; any other value leaves the text empty. No alert appears when
      * one is already showing.
      */
     public static void showAccessError(Displayable returnScreen){
        Alert ErrorAlert;
        ErrorAlert = new Alert(GreetingCards.language.getString(15), "", null, AlertType.ERROR);
        switch (LanguageStore.selectedLanguage) {
            case 0: // Arabic
            {
                ErrorAlert.setString("تم ضبط الوصول الى التطبيق فى وضع غير متاح");
                break;
            }
            case 1: // English
            {
                ErrorAlert.setString("Sending message failed, please check your credit , network settings or application access set to not allowed");
                break;
            }
            case 2: // French
            {
                ErrorAlert.setString("Application d'acce\'s est d\'efinie comme non antoris\'e");
                break;
            }
            
        }
        ErrorAlert.setTimeout(Alert.FOREVER);
        if (GreetingCards.display.getCurrent() instanceof Alert) {//don't show error again
            return;
        }
        GreetingCards.display.setCurrent(ErrorAlert, returnScreen);
     }
    /**
     * Shows text as an error alert returning to returnScreen, unless an alert is already current.
     */
    private static void showErrorText(String text, Displayable returnScreen) {
        if (GreetingCards.display.getCurrent() instanceof Alert) {
            return;
        }
        try {
            Alert ErrorAlert;

            ErrorAlert = new Alert(GreetingCards.language.getString(15), text, null, AlertType.ERROR);

            ErrorAlert.setTimeout(Alert.FOREVER);
            GreetingCards.display.setCurrent(ErrorAlert, returnScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Tells the user that no contact is checked, and stays on this form. */
    private void showNothingSelected() {
        ContactSelectForm.showErrorText(LanguageStore.selectedLanguage == 0
                ? "لم يتم اختبار اسماء " : "No contacts are selected", this);
    }

    /**
     * Back simply reshows previousScreen. Select behaves according to multiSelect and
     * openDialogOnSelect.
     */
    public final void commandAction(Command command, Displayable displayable) {


        if (command == this.backCommand) {
            GreetingCards.display.setCurrent(this.previousScreen);
        } else if (command == this.selectCommand) {
            if (this.multiSelect) {
                Vector selectedContacts = new Vector();
                // The flags array is sized to the number of choices, and each index also selects
                // the matching element of contactItems.
                boolean[] selectedFlags = new boolean[contactChoices.size()];
                this.contactChoices.getSelectedFlags(selectedFlags);
                //get all selected items
                if (this.openDialogOnSelect) {
                    for (int ii = 0; ii < selectedFlags.length; ii++) {
                        if (selectedFlags[ii]) {
                            selectedContacts.addElement(
                                    this.contactItems.elementAt(ii));
                        }
                    }

                    if (selectedContacts.isEmpty()) {
                        showNothingSelected();
                    } else {
                        //creat date form
                        DateSendForm dateForm;
                        // The date form gets this form as its previous screen, the checked
                        // PIMItems in list order, and cardKind.
                        dateForm = new DateSendForm(this,
                                selectedContacts,
                                this.cardKind);
                        GreetingCards.display.setCurrent(dateForm);
                    }
                } //send card or SMS immediately
                else {
                    for (int ii = 0; ii < selectedFlags.length; ii++) {
                        if (selectedFlags[ii]) {
                            selectedContacts.addElement(
                                    this.contactItems.elementAt(ii));
                        }
                    }

                    if (!selectedContacts.isEmpty()) {
                        // Walks the flags a second time to send to each selected contact that has
                        // a number. Each item is added to selectedContacts again here, but the
                        // vector is not used afterwards.
                        for (int ii = 0; ii < selectedFlags.length; ii++) {
                            if (selectedFlags[ii]) {//check wheter it selected
                                PIMItem selectedItem = (PIMItem) this.contactItems.elementAt(ii);
                                // A contact with no phone number has no one to send to.
                                if (selectedItem.countValues(Contact.TEL) == 0) continue;
                                selectedContacts.addElement(selectedItem);
                                //send now
                                if (this.cardKind.indexOf("cards") >= 0) {
                                   MessageSender2 messageSender = new MessageSender2();
                                   messageSender.sendMessage(this.cardKind,
                                            //get first phone number only
                                            selectedItem.getString(Contact.TEL,0));
                                } else {
                                    SmsCardForm smsCardForm = new SmsCardForm();
                                    smsCardForm.sendMessage(
                                            //get first phone number only
                                            selectedItem.getString(Contact.TEL,0),
                                            this.cardKind);
                                }

                            }
                        }
                    } else {
                        showNothingSelected();
                    }
                }


            } else {
                AlarmEditForm alarmEditForm;
                // Single-select mode is opened only by an AlarmEditForm, the previous screen here.
                // With nothing selected there is no contact to hand back.
                if (this.contactChoices.getSelectedIndex() < 0) {
                    showNothingSelected();
                    return;
                }
                // Relies on the single-select case, where previousScreen is an AlarmEditForm.
                alarmEditForm = (AlarmEditForm) this.previousScreen;
                //assign contact Item to the previous screen that is AlarmEditForm
                alarmEditForm.selectedContact =
                        (PIMItem) this.contactItems.elementAt(this.contactChoices.getSelectedIndex());
                GreetingCards.display.setCurrent(alarmEditForm);
            }
        }

    }

    /**
     * Joins given and family name from NAME and stores the result as FORMATTED_NAME in the item.
     * It returns FORMATTED_NAME when not blank, else null. For example, given null and family
     * "Lee" gives "Lee". A contact with only a blank formatted name returns null, and the loader
     * then shows a placeholder.
     */
    public static String getContactName(PIMItem contact) {
        String contactName;
        if ((contact.countValues(Contact.NAME)) != 0) {
            String names[];
            if ((names = contact.getStringArray(Contact.NAME, 0)) != null) {
                StringBuffer nameBuff = new StringBuffer();
                if (names[Contact.NAME_GIVEN] != null) {
                    nameBuff.append(names[Contact.NAME_GIVEN]);
                }
                if (names[Contact.NAME_FAMILY] != null) {
                    if (nameBuff.length() > 0) {
                        nameBuff.append(" ");
                    }
                    nameBuff.append(names[Contact.NAME_FAMILY]);
                }
                String nameString = nameBuff.toString().trim();
                if (nameString.length() > 0) {
                    if (contact.countValues(Contact.FORMATTED_NAME) == 0) {
                        contact.addString(Contact.FORMATTED_NAME, 0, nameString);
                    } else {
                        contact.setString(Contact.FORMATTED_NAME, 0, 0, nameString);
                    }
                }
            }
        }
        if ((contact.countValues(Contact.FORMATTED_NAME)) != 0) {
            String formattedName = contact.getString(Contact.FORMATTED_NAME, 0);
            if (formattedName != null && formattedName.trim().length() != 0) {
                contactName = formattedName;
            } else {
                contactName = null;
            }
        } else {
            contactName = null;
        }

        return contactName;
    }

    /** The checks as they stood after the last change, to tell which contact was just checked. */
    private boolean[] checkedBefore = new boolean[0];

    /**
     * getSelectedFlags returns the count of checked entries. For example, with 10 checked,
     * checking index 4 makes 11, so the loop finds 4 as the new one and unchecks it. If no new
     * index is found, index 0 is unchecked.
     */
    public final void itemStateChanged(Item item) {
        if (item == this.contactChoices) {
            boolean[] selectedItems = new boolean[this.contactChoices.size()];
            if (this.contactChoices.getSelectedFlags(selectedItems) > 10) {
                //show you can send to 10 numbers only
                //get index of this item
                int indexOfSeledtedItem=0;
                // The one just tapped is the checked one that was not checked before.
                for (int ii = 0; ii < selectedItems.length; ii++) {
                    if (selectedItems[ii] && (ii >= checkedBefore.length || !checkedBefore[ii])) {
                        indexOfSeledtedItem=ii;
                    }
                }
                //uncheck this item
                this.contactChoices.setSelectedIndex(indexOfSeledtedItem,false);
                // Keeps the local copy in step with the widget before it becomes checkedBefore.
                selectedItems[indexOfSeledtedItem] = false;
                this.showSelectionLimitAlert();
        }
            // Saved after any correction, so the next change is compared with what the widget
            // really shows.
            checkedBefore = selectedItems;
        }
    }
    /**
     * Uses title string 3 and the CONFIRMATION type, and returns to this form. Only language 1
     * gets English; every other value, French included, shows Arabic.
     */
    private void showSelectionLimitAlert() {
        Alert limitAlert;
        limitAlert = new Alert(GreetingCards.language.getString(3), "", null, AlertType.CONFIRMATION);
        if(LanguageStore.selectedLanguage==1)
        {
        limitAlert.setString("You can select only 10 contacts");
        }
        else
        {
            limitAlert.setString("يمكنك اختيار 10 اسماء فقط");
        }
        limitAlert.setTimeout(Alert.FOREVER);
        GreetingCards.display.setCurrent(limitAlert, this);
    }
}
