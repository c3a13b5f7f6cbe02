package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

import main.GreetingCards;

/**
 * Thread that sends a byte array as one binary SMS, reporting the result through alerts.
 */
public final class SmsDataSender extends Thread {
/**connection used to send the data*/
public MessageConnection connection = null;
/**phone number of the receiver*/
public String phoneNumber;
/**alert that appears when operation is done*/
public Alert alert = null;
/**data "bytes" that need to be send to reciever*/
public byte[] data;

	/**
	 * method that overrides thread run method,handles data sending
	 */
	public final void run() {
	// The whole send runs on this thread so the UI thread does not block on the network.
	sendData(data);
	}

	/**method that sends the data as a binary SMS to port 5514 of the receiver */
	private void sendData(byte[] data){
	BinaryMessage binMessage = null;
	try {
	
	    /**open connection*/
		connection = (MessageConnection) Connector.open("sms://" + phoneNumber+":5514");
	    binMessage=(BinaryMessage)connection.newMessage( MessageConnection.BINARY_MESSAGE);
		/**send data=payload*/
	    binMessage.setPayloadData(data);
		connection.send(binMessage);
		
		/**show confirm alert message*/
		showConfirmation(GreetingCards.language.getString(27));
	} catch (SecurityException e) {
		showErrorMessage();
	} 
	catch (Exception e) {
	/** show general error message*/
	e.printStackTrace();
	// Also reached when the payload is too large for the connection.
	showErrorAlert(GreetingCards.language.getString(28));
	} finally {
	if (connection != null) {
	/** close connection*/
	try {
		connection.close();
	} catch (final IOException e) {
		showErrorAlert(GreetingCards.language.getString(28));
		/** show general error message*/
		e.printStackTrace();
	}
	}
	} 
	}

	/**
	 * shows a confirmation alert
	 * @param msg text of the alert
	 */
	private void showConfirmation(final String msg){
		if (!(GreetingCards.display.getCurrent() instanceof Alert)) {
			alert = new Alert(GreetingCards.language.getString(3), msg, null, AlertType.CONFIRMATION);
			alert.setTimeout(3000);
			GreetingCards.display.setCurrent(alert);
		} 
	}
	
	/**
	 * Error alert that closes itself after three seconds, unlike showErrorMessage which waits for
	 * the user.
	 */
	private void showErrorAlert(String text)
	{
		if (!(GreetingCards.display.getCurrent() instanceof Alert))
		{
			alert = new Alert(GreetingCards.language.getString(15), text,
					null, AlertType.ERROR);
			alert.setTimeout(3000);
			GreetingCards.display.setCurrent(alert);
		}
	}

	
	/**private method that create and show error message*/
	private static void showErrorMessage() {
		if (!(GreetingCards.display.getCurrent() instanceof Alert)) {
			final Alert alert = new Alert(GreetingCards.language.getString(15), "", null, AlertType.ERROR);
			// Modes other than 0, 1 and 2 leave the message empty.
			switch (LanguageStore.selectedLanguage) {
				case 0:
					alert.setString("تم ضبط الوصول الى التطبيق فى وضع غير متاح");
					break;
					
				case 1:
					alert.setString("Sending message failed, please check your credit , network settings or application access set to not allowed");
					break;
					
				case 2:
					alert.setString("Application d'acce's est d'efinie comme non antoris'e");
					break;
			}
			alert.setTimeout(Alert.FOREVER);
			GreetingCards.display.setCurrent(alert);
		}
	}

	/**constructor
	 * @param destination destination phone number
	 * @param dataToSend bytes you want to send to destination
	 */
	public SmsDataSender(String destination, byte[] dataToSend) {
		data = dataToSend;
		phoneNumber = destination;
	}

}
