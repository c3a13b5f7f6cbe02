/*
 * Lets the user pick a send date and time, then schedules one greeting per selected contact at
 * that minute. The constructor builds the date field, which starts at the current time, with
 * Arabic labels for language 0 and English ones otherwise. On save, a time in the current minute
 * is rejected with an alert. Otherwise each contact with a phone number becomes a Greeting, which
 * goes to the alarm manager. getDisplayName supplies the sender name and writes the joined name
 * back into the contact's formatted name.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMItem;

import main.GreetingCards;

public final class DateSendForm extends Form implements CommandListener {
	private Command saveCommand;
	private Command backCommand;
	private final ContactSelectForm parentScreen;
	private DateField dateField;
	/**name of the image to send*/
	public String imageName;
	public Vector items;
	public DateSendForm(ContactSelectForm parent,Vector selectedItems,String cardImageName) {
		super("Sending Details");
		parentScreen = parent;
		items = selectedItems;
		imageName=cardImageName;
		dateField = new DateField("Enter sending date", DateField.DATE_TIME);
		if (LanguageStore.selectedLanguage == 0) {
			dateField = new DateField("إدخل تاريخ الارسال", DateField.DATE_TIME);
			saveCommand = new Command("حفظ", Command.OK, 0);
		} else {
			dateField = new DateField("Enter sending date", DateField.DATE_TIME);
			saveCommand = new Command("save", Command.OK, 0);
		}
		// Because the field starts at now, pressing save straight away hits the same-minute
		// rejection below.
		dateField.setDate(new Date());
		append(dateField);
		// The Back label comes from the language store at index 41 rather than from the branch
		// above.
		backCommand = new Command(GreetingCards.language.getString(41), Command.BACK, 0);
		addCommand(backCommand);
		addCommand(saveCommand);
		setCommandListener(this);
	}

	/**
	 * method that handles commands
	 */
	public final void commandAction(final Command comm, final Displayable displayable) {
		if (comm == backCommand) {
			GreetingCards.display.setCurrent(parentScreen);
		} else {
			if (comm == saveCommand) 
				{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				Calendar sendCalendar = Calendar.getInstance();
				sendCalendar.setTime(dateField.getDate());
				// Seconds and milliseconds are cleared so the greeting is due at the start of the
				// chosen minute, e.g. 14:30:45 becomes 14:30:00.
				sendCalendar.set(Calendar.SECOND, 0);
				sendCalendar.set(Calendar.MILLISECOND, 0);
				// sending date must not be the current minute
				
				if(sendCalendar.get(Calendar.HOUR_OF_DAY)==calendar.get(Calendar.HOUR_OF_DAY)&&
				sendCalendar.get(Calendar.MINUTE)==calendar.get(Calendar.MINUTE)&&
				sendCalendar.get(Calendar.YEAR)==calendar.get(Calendar.YEAR)&&
				sendCalendar.get(Calendar.MONTH)==calendar.get(Calendar.MONTH)&&
				sendCalendar.get(Calendar.DAY_OF_MONTH)==calendar.get(Calendar.DAY_OF_MONTH))
				{
					// Only language 1 gets the English text; every other value, including 2, gets
					// the Arabic one.
					if (LanguageStore.selectedLanguage == 1) 
					{
						showAlert("Invalid date , Enter another date");
						
					}else 
					{
						showAlert("خطأ فى إدخال التاريخ");
					}
					

					// Returning leaves the form on screen behind the alert so the user can choose
					// again, and no greeting is scheduled.
					return;
				}
				
				else
				{
				//schedule a greeting for each selected contact
					for(int i=0;i<items.size();i++)
					{
					
					
					// The vector must hold PIMItem objects or this cast throws.
					PIMItem contact = (PIMItem) items.elementAt(i);
					// A contact with no phone number has no one to send to.
					if (contact.countValues(Contact.TEL) == 0) continue;
					// Each contact gets its own Greeting, and all of them share the same send
					// time.
					Greeting greeting=new Greeting();
					// The first phone value is stored as the greeting text.
					greeting.text=contact.getString(Contact.TEL,0);
					greeting.sender=getDisplayName(contact);
					greeting.title=imageName;
					greeting.selected=true;
					greeting.date=sendCalendar.getTime();
			        // The two-argument setCurrent shows the alert returned by addAlarm, then
			        // returns to this form.
			        GreetingCards.display.setCurrent(GreetingCards.alarmManager.addAlarm(greeting),this);

					}
				}

			}
		}
	}

	
	/**private function that shows an alert message with string msg**/
	private void showAlert(String msg)
	{
		// If an alert is already showing, the new message is dropped rather than stacked.
		if((GreetingCards.display.getCurrent() instanceof Alert))
		{            
			return;
		}
		Alert alert = new Alert(GreetingCards.language.getString(15), msg, null, AlertType.ERROR);
		// With FOREVER the user has to dismiss the error alert.
		alert.setTimeout(Alert.FOREVER);
		GreetingCards.display.setCurrent(alert,this);
	}
	
	/**private function that builds the contact name from its given and family names,
	 * stores it as the formatted name and returns the formatted name (null if empty)*/
	private static String getDisplayName(final PIMItem contact){
		String[] contactNames;
		// The joined name is built only when the contact has a NAME value and its array is not
		// null.
		if(contact.countValues(Contact.NAME) != 0 && (contactNames = contact.getStringArray (Contact.NAME, 0)) != null){
		 StringBuffer unFormatedFullName = new StringBuffer();
			    			    			    			    			    			 
		 if(contactNames[Contact.NAME_GIVEN] != null){
		   unFormatedFullName.append(contactNames[Contact.NAME_GIVEN]);
		 }
			    			    			     			    			    			    			    			  
		 if(contactNames[Contact.NAME_FAMILY] != null){			    			    			     		    			
		  if(unFormatedFullName.length() > 0){
		   unFormatedFullName.append(" ");
		  }
		   unFormatedFullName.append(contactNames[Contact.NAME_FAMILY]);				    			
		}

		// Given "Ana" and family "Diaz" the result is "Ana Diaz"; with only one part there is no
		// leading space.
		String fullAddress = unFormatedFullName.toString().trim();
		     if(fullAddress.length() > 0){
		      // The contact object is changed here: a formatted name is added if it has none,
		      // otherwise its first value is replaced.
		      if(contact.countValues(Contact.FORMATTED_NAME) == 0){
		       contact.addString(Contact.FORMATTED_NAME, 0,fullAddress);
		      }else{
		       contact.setString(Contact.FORMATTED_NAME, 0, 0,fullAddress);
		      }
		     }
		    }
			    		    
		  String contactName = null;	    		    			    		    	   			    		    
		  if((contact.countValues(Contact.FORMATTED_NAME) != 0)){	    		    			    		    	   			    		    	
		   contactName = contact.getString(Contact.FORMATTED_NAME, 0);
		   // A blank formatted name becomes null, so the greeting's sender can be null.
		   if((contactName == null) || (contactName.trim().length() == 0)){
			   contactName = null;
		   }
		  }
			    	   			    		    
			   return contactName;
			 }
	
}
