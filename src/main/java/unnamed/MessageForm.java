/*
 * Asks for a recipient number and, once the user confirms, sends a message passed in by the caller
 * over MMS or SMS. The send command validates the field and shows either an error alert or a
 * confirmation alert whose confirm and cancel commands also come back to commandAction. Confirm
 * hands the number and message to MessageSender2 when transport is "mms" and to SmsCardForm
 * otherwise. Any exception thrown while handling a command ends in a single language-dependent
 * error alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.GreetingCards;

public final class MessageForm extends Form implements CommandListener {
	private TextField phoneField;

	private Command backCommand;

	private Command sendCommand;

	private Alert alert;

	private Command cancelCommand;

	private Command confirmCommand;

	private String message = null;

	/**
	 * Compared with "mms"; any other value selects the SMS path.
	 */
	private String transport = null;

	public GreetingCards midlet;

	public Displayable previousScreen = null;

	public MessageForm(String msg, String outbox, Displayable screenBeforeMe) {
		super("Send");

		// The title, labels and command names are dictionary records fetched by index, so they
		// follow the language loaded when the form is built.
		setTitle(GreetingCards.language.getString(17));

		message = msg;
		previousScreen = screenBeforeMe;
		transport = outbox;

		this.midlet = GreetingCards.instance;

		// NUMERIC restricts entry to an integer of up to 50 characters; a minus sign is its only
		// allowed non-digit, and isValidPhoneNumber rejects it.
		phoneField = new TextField(GreetingCards.language.getString(22), null,
				50, TextField.NUMERIC);
		backCommand = new Command(GreetingCards.language.getString(41),
				Command.BACK, 1);
		sendCommand = new Command(GreetingCards.language.getString(17),
				Command.OK, 1);
		// Confirm and cancel are never added to the form; sendMms and sendSms attach them to the
		// confirmation alert.
		confirmCommand = new Command(GreetingCards.language.getString(1),
				Command.OK, 1);
		cancelCommand = new Command(GreetingCards.language.getString(2),
				Command.CANCEL, 1);
		this.append(phoneField);

		this.addCommand(backCommand);
		this.addCommand(sendCommand);

		this.setCommandListener(this);
	}

	// Handles the back, send, confirm and cancel commands
	public final void commandAction(Command c, Displayable s) {

		try{
		    if (c == backCommand) { // go back to previous page
		    	Display.getDisplay(midlet).setCurrent(previousScreen);
		    } else if (c == sendCommand) {
			// send the greeting card
			if (transport.equals("mms")) {
				sendMms();

			} else {
				sendSms();
			}
		    }else if (c == confirmCommand) {
		    	// The senders take their arguments in opposite order: message then number for
		    	// MessageSender2, number then message for SmsCardForm.
		    	if (transport.equals("mms")) {
		    		new MessageSender2().sendMessage(message, phoneField.getString() );
		    	} else {
		    		SmsCardForm smsCard = new SmsCardForm();
		    		smsCard.sendMessage(phoneField.getString() , message);
		    	}
		    	// After a send or a cancel, the form itself returns to the screen, not
		    	// previousScreen.
		    	Display.getDisplay(midlet).setCurrent(this);
		    } else if (c == cancelCommand) {
		    	Display.getDisplay(midlet).setCurrent(this);
		    }
		}catch (SecurityException e) {
			showError();
		} catch (Exception e) {
			showError();
		}
	}

	/**
	 * The text follows LanguageStore.selectedLanguage: 0 gets the escaped Unicode string, 1 and 2
	 * get their own strings, and any other value keeps the empty text given to the constructor.
	 */
	private void showError() {
		Alert alert =new Alert(GreetingCards.language.getString(15), "", null, AlertType.ERROR);
		switch (LanguageStore.selectedLanguage) {
		case (0): // arabic
			alert.setString("\u062a\u0645 \u0636\u0628\u0637 \u0627\u0644\u0648\u0635\u0648\u0644 \u0627\u0644\u0649 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0641\u0649 \u0648\u0636\u0639 \u063a\u064a\u0631 \u0645\u062a\u0627\u062d");
			break;
		case (1): // english
			alert.setString("Sending message failed, please check your credit , network settings or application access set to not allowed");
			break;
		case (2): // french
			alert.setString("Application d'acce's est d'efinie comme non antoris'e");
			break;
		default:
			break;
		}
        
		alert.setTimeout(Alert.FOREVER);
		// When an Alert is already current the screen is left unchanged, so no second alert
		// replaces it.
		if (GreetingCards.display.getCurrent() instanceof Alert) {

		} else {
			Display.getDisplay(midlet).setCurrent(alert);
		}
	}

	/**
	 * An empty field gives a please-enter alert, a number failing isValidPhoneNumber gives an
	 * error from dictionary entry 23, and a valid number gives the confirmation. setCurrent(alert,
	 * this) brings the form back once an error alert is dismissed.
	 */
	private void sendMms() {
		String msgAddress;

		msgAddress = phoneField.getString();
		if (msgAddress.length() == 0) {
			alert = new Alert(GreetingCards.language.getString(15), null, null,
					AlertType.ERROR);
			if(LanguageStore.selectedLanguage == 0){
				alert.setString("\u0645\u0646 \u0641\u0636\u0644\u0643 \u0623\u062f\u062e\u0644 \u0631\u0642\u0645 \u0627\u0644\u0647\u0627\u062a\u0641");
			}else {
				alert.setString("Please enter the phone number");
			} 
			
			alert.setTimeout(Alert.FOREVER);
			Display.getDisplay(midlet).setCurrent(alert, this);
			return;
		} else {
			if (isValidPhoneNumber(msgAddress)) {
				alert = new Alert(GreetingCards.language.getString(21), null,
						null, AlertType.CONFIRMATION);
				alert.setString(GreetingCards.language.getString(19));
				alert.addCommand(cancelCommand);
				alert.addCommand(confirmCommand);
				// With this form as listener, confirm and cancel arrive in commandAction, which
				// picks the next screen itself.
				alert.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(alert, this);
			} else {
				alert = new Alert(GreetingCards.language.getString(15), null,
						null, AlertType.ERROR);
				alert.setString(GreetingCards.language.getString(23));
				alert.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert, this);
			}
		}
	}

	/**
	 * Same steps as sendMms; the transport only matters once confirm is handled.
	 */
	private void sendSms() {
		String msgAddress;

		msgAddress = phoneField.getString();
		if (msgAddress.length() == 0) {
			alert = new Alert(GreetingCards.language.getString(15), null, null,
					AlertType.ERROR);
			if(LanguageStore.selectedLanguage == 0){
				alert.setString("\u0645\u0646 \u0641\u0636\u0644\u0643 \u0623\u062f\u062e\u0644 \u0631\u0642\u0645 \u0627\u0644\u0647\u0627\u062a\u0641");
			}else {
				alert.setString("Please enter the phone number");
			} 
			
			alert.setTimeout(Alert.FOREVER);
			Display.getDisplay(midlet).setCurrent(alert, this);
			return;
		} else {
			if (isValidPhoneNumber(msgAddress)) {
				alert = new Alert(GreetingCards.language.getString(21), null,
						null, AlertType.CONFIRMATION);
				alert.setString(GreetingCards.language.getString(19));
				alert.addCommand(cancelCommand);
				alert.addCommand(confirmCommand);
				alert.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(alert, this);
			} else {
				alert = new Alert(GreetingCards.language.getString(15), null,
						null, AlertType.ERROR);
				alert.setString(GreetingCards.language.getString(23));
				alert.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(alert, this);
			}
		}

	}

	// digits only, optionally preceded by a leading '+'
	private static boolean isValidPhoneNumber(String s) {
		char[] ch;
		ch = s.toCharArray();

		// Empty input returns false before ch[0] is read.
		if (ch.length == 0) {
			return false;
		}

		// A leading '+' is skipped: "+123" checks "123" and passes, "12-3" fails at '-', and a
		// lone "+" leaves the loop empty and returns true.
		int limit = (ch[0] == '+') ? 1 : 0;

		for (int i = limit; i < ch.length; i++) {
			if (!Character.isDigit(ch[i])) {
				return false;
			}
		}
		return true;
	}

}
