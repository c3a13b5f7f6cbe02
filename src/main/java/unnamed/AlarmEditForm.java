/*
 * Lets the user edit one scheduled greeting, taken by index from the shared vector
 * GreetingCards.alarmManager.alarms: its date in a date-time field and, optionally, its recipient.
 * Change contact opens a single-select ContactSelectForm over the first PIM contact list, and that
 * form stores the chosen contact in selectedContact before returning here. Save must therefore
 * come after the pick for the recipient to change. Save checks the date, calls updateAlarm, then
 * rebuilds the item list of the previous ScheduleCanvas for this alarm's title and shows it. Label
 * text follows LanguageStore.selectedLanguage: 0 gives Arabic, any other value English.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

import main.GreetingCards;

public final class AlarmEditForm extends Form implements CommandListener {

    public DateField sendDateField;
    public Command saveCommand;
    public Command changeContactCommand;
    public Command backCommand;
    /**
     * The element object itself from the shared alarm vector, not a copy, so every change written
     * to its fields is visible through that vector at once.
     */
    public Greeting alarm;
    /**
     * Stays null until a ContactSelectForm assigns it, and keeps that contact across later saves.
     */
    public PIMItem selectedContact = null;
    /**
     * Save casts this to ScheduleCanvas, and Back also needs that ScheduleCanvas's own
     * previousScreen to be a CardCanvas.
     */
    public Displayable previousScreen;
    /**
     * Loaded on each save and read by showSchedulesFor to mark selected and unselected schedules;
     * null before the first save.
     */
    private Image onImage;
    private Image offImage;

    public AlarmEditForm(int alarmIndex, Displayable previousScreen) {
        super("");
        this.previousScreen = previousScreen;
        // alarmIndex must lie within the alarm vector, or elementAt throws
        // ArrayIndexOutOfBoundsException.
        this.alarm = (Greeting) GreetingCards.alarmManager.alarms.elementAt(alarmIndex);
        // Only value 0 gets Arabic labels; 2 and every other value fall to the English branch.
        if (LanguageStore.selectedLanguage == 0) {
            this.sendDateField = new DateField("إدخل تاريخ الارسال", DateField.DATE_TIME);
            this.changeContactCommand = new Command("تغيير المستلم",
                    Command.OK,
                    0);
            this.saveCommand = new Command("حفظ", Command.OK, 0);
        } else {
            this.sendDateField = new DateField("Enter sending date", DateField.DATE_TIME);
            this.changeContactCommand = new Command("change contact",
                    Command.OK,
                    0);
            this.saveCommand = new Command("save", Command.OK, 0);
        }
        this.append(this.sendDateField);
        // Preloads the field so that an unchanged save keeps the stored date, truncated to the
        // minute.
        this.sendDateField.setDate(this.alarm.date);

        // Unlike the other labels, Back reads its text from the shared language table at index 41.
        this.backCommand = new Command(
                GreetingCards.language.getString(41),
                Command.BACK,
                0);
        this.addCommand(this.saveCommand);
        this.addCommand(this.backCommand);
        this.addCommand(this.changeContactCommand);

        this.setCommandListener(this);

    }

    /**
     * Shows a language-specific access error that returns to this form once dismissed. A
     * selectedLanguage other than 0, 1 or 2 matches no case and leaves the text empty.
     */
    private void showAccessError(){
        if (GreetingCards.display.getCurrent() instanceof Alert) {//don't show error again
            return;
        }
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
        // FOREVER makes the user dismiss the alert explicitly.
        ErrorAlert.setTimeout(Alert.FOREVER);
        GreetingCards.display.setCurrent(ErrorAlert, this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Save copies the chosen contact's first number and name into the alarm, if the contact
        // has a number. It accepts the date only if it is not earlier than the current minute.
        if (command == this.saveCommand) {
            try {
                // oldAlarm and this.alarm are the same object, so updateAlarm receives the already
                // edited alarm in both arguments.
                Greeting oldAlarm = this.alarm;
                // Only the first TEL value is used, and it goes into text. A contact with no
                // number leaves text and sender unchanged.
                if (this.selectedContact != null && this.selectedContact.countValues(Contact.TEL) > 0) {
                    //get mobile number
                    this.alarm.text = this.selectedContact.getString(Contact.TEL, 0);
                    // The helper may return null, which then becomes the sender. It can also write
                    // a FORMATTED_NAME value into the contact item.
                    this.alarm.sender = this.getContactDisplayName(this.selectedContact);
                }
                // An IOException from either image jumps to the catch below. The contact fields
                // set above then stay on the alarm object, but the date check and updateAlarm are
                // skipped.
                this.onImage = Image.createImage("/Display/rmdn_view_next_on.png");
                this.offImage = Image.createImage("/Display/rmdn_view_next_off.png");
                //check wheter the date passed or not
                //get the date
                System.out.println("obj date" + this.alarm.date);
                Date currentDate;
                Date selectedDate;
                java.util.Calendar selectedCalendar, currentCaledar;
                // Both times are cut to whole minutes. For example, a pick of 10:30:45.500 becomes
                // 10:30:00.000, and a current time of 10:30:59 also becomes 10:30:00. Those are
                // equal, so the pick passes; a pick of 10:29 would fail.
                selectedCalendar = java.util.Calendar.getInstance();
                //create date object with hours and minutes        
                selectedDate =this.sendDateField.getDate(); 
                //disable seconds
                selectedCalendar.setTime(selectedDate);
                selectedCalendar.set(java.util.Calendar.SECOND, 0);
                selectedCalendar.set(java.util.Calendar.MILLISECOND, 0);
                System.out.println("entered date" + selectedCalendar.getTime());
                currentCaledar=java.util.Calendar.getInstance();
                currentDate=new Date();
                currentCaledar.setTime(currentDate);
                currentCaledar.set(java.util.Calendar.SECOND, 0);
                currentCaledar.set(java.util.Calendar.MILLISECOND, 0);
                System.out.println("current date" + currentCaledar.getTime());
                // The comparison uses >=, so a date within the current minute is accepted.
                if (((selectedCalendar.getTime().getTime()) >=
                        (currentCaledar.getTime().getTime()))) 
                {
                    // The stored date is the truncated one, with zero seconds and milliseconds.
                    this.alarm.date = selectedCalendar.getTime();
                    //update alarm with the new values
                    GreetingCards.alarmManager.updateAlarm(oldAlarm, this.alarm);
                    //return to the previous canvas of the schedules
                    this.showSchedulesFor(this.alarm.title);
                } else {//alert the date is passed and date will updated
                    String message;
                    if (LanguageStore.selectedLanguage == 0) {
                        message = "خطأ فى إدخال التاريخ";
                    } else {
                        message = "This date is passed,Enter another date";
                    }
                    // Puts the stored, unchanged date back into the field before the alert
                    // appears.
                    this.sendDateField.setDate(this.alarm.date);
                    // The alert returns to this form, so the user can enter another date.
                    this.showMessageAlert(message);
                }
            } catch (IOException ioerror) {
                ioerror.printStackTrace();
            }
        } else if (command == this.changeContactCommand) {
            try {
                System.out.println("schedual");
                // Uses the first name that listPIMLists returns for contact lists and opens that
                // list READ_WRITE.
                PIM pim = PIM.getInstance();
                //get contact list 
                PIMList contactlist = pim.openPIMList(PIM.CONTACT_LIST,
                        PIM.READ_WRITE,
                        pim.listPIMLists(PIM.CONTACT_LIST)[0]); //get the first contact list
                ContactSelectForm contactPicker;
                // With multiSelect false the picker is EXCLUSIVE, and its select handler casts its
                // previous screen to AlarmEditForm, which this form is.
                contactPicker = new ContactSelectForm(this,
                        1,
                        contactlist,
                        "",
                        false);
                GreetingCards.display.setCurrent(contactPicker);
            } catch (PIMException pimerror) {
                pimerror.printStackTrace();
                this.showAccessError();
            } catch (SecurityException se) {
                this.showAccessError();
            }
        } else if (command == backCommand) {
            // Back does nothing unless the previous screen is a ScheduleCanvas whose own previous
            // screen is a CardCanvas.
            if (this.previousScreen instanceof ScheduleCanvas) {
                // Hands the alarm title to the CardCanvas behind the schedule list, which decides
                // what to show.
                ScheduleCanvas scheduleCanvas =
                        (ScheduleCanvas) this.previousScreen;
                ((CardCanvas) scheduleCanvas.previousScreen).showSchedules(this.alarm.title);
            }
        }
    }

    /**
     * Shows message as an error alert that returns to this form. Any exception is only printed.
     * Unlike showAccessError, it does not check whether an alert is already showing.
     */
    private void showMessageAlert(String message) {
        try {
            Alert MessageAlert;

            MessageAlert = new Alert(GreetingCards.language.getString(15), message, null, AlertType.ERROR);
            MessageAlert.setTimeout(Alert.FOREVER);
            //showa previous screen because ok command will be clicked
            GreetingCards.display.setCurrent(MessageAlert,
                    this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "given family" from the NAME array, skipping null parts, and writes it into
     * FORMATTED_NAME by adding or replacing the first value. It then returns FORMATTED_NAME if
     * that is not blank, else null. For example, given "Sam" with family null gives "Sam". Both
     * null writes nothing, and any existing formatted name is returned. The logic matches
     * ContactSelectForm.getContactName.
     */
    private static String getContactDisplayName(PIMItem contact) {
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
      /**
       * Collects a CardTemplate for each alarm whose title equals cardTitle. It replaces the
       * ScheduleCanvas items with them and shows that canvas. With an empty alarm vector it shows
       * an English "No Schedules" alert instead, whatever the language.
       */
      private void showSchedulesFor(String cardTitle) {
        CardTemplate scheduleTemplate;
        Vector schedulesInfo = new Vector();
        Greeting alarmInfo=null;
        int alarms = GreetingCards.alarmManager.alarms.size();
        if (alarms > 0) {
            for (int i = 0; i < alarms; i++) {
                alarmInfo = (Greeting) GreetingCards.alarmManager.
                        alarms.elementAt(i);
                if (alarmInfo.title.equals(cardTitle)) {
                    scheduleTemplate = new CardTemplate();
                    // The index refers to the whole alarm vector, not the filtered list, so each
                    // entry still points at its alarm.
                    scheduleTemplate.index = i;
                    //prepare schedule info in order to show it
                    scheduleTemplate.description = alarmInfo.sender + " : " +
                            alarmInfo.date.toString();
                    //get shedualed image
                    if (alarmInfo.selected) {
                        // Uses the images loaded during this save; showSchedulesFor is only
                        // reached after they load.
                        scheduleTemplate.image = this.onImage; //get on image only in case it is selected

                    } else {
                        scheduleTemplate.image = this.offImage;

                    }

                    schedulesInfo.addElement(scheduleTemplate);
                }
            }
            ((ScheduleCanvas)this.previousScreen).items = schedulesInfo;
            GreetingCards.display.setCurrent(this.previousScreen);
        } else {
            showMessageAlert("No Schedules");
        }


    }
}
