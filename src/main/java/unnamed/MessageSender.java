package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.TextMessage;

import main.GreetingCards;

/**
 * Message thread class, that handle all sms or mms communication
 */
public final class MessageSender extends Thread {
	/**
	 * connection used to send the message
	 */
	public MessageConnection connection = null;
	/**SMS text message*/
	public TextMessage textMessage = null;
	/**phone number of the receiver*/
	public String address;	
	/**text of the SMS*/
	public String text;	
	/**alert that appears when an operation is done*/
	public Alert alert = null;
	/**instance from the midlet that starts this thread*/
	public GreetingCards midlet;
	/**language store that defines some strings according to the language*/
	public LanguageStore language = GreetingCards.language;
	/**resource path of the image sent by MMS*/
	public String  imagePath;
	/**image mimetype*/
	public String mimeType = "image/png";
	/**MMS multipart message*/
	public MultipartMessage multipartMessage;
	/** input stream reading the image resource */
	public InputStream imageStream = null;
	public  boolean isSms=false;

    /**
     * constructor of the class
     * @param message text of the SMS, or image path when sending MMS
     * @param dest contains destination phone number
     * @param midlet holds instance of greetingcards which is starting this thread
     * @param isSMS indicates either to send sms or mms
     */
	public MessageSender(final String message, final String dest,final GreetingCards midlet,final boolean isSMS) {
		// The message argument fills text for SMS or imagePath for MMS; the other field stays
		// null.
		address = dest;
		if(isSMS)
		     text=message;
		else
		    imagePath =message;
		
		this.midlet = midlet;
		isSms = isSMS;
	}

	/**
	 * method that overrides thread run method, handles sending of sms or mms according to instance member isSms
	 */
	public final void run() {

		if (isSms) {
			/** if isSMS is true --> sends sms according to the message text and phone number  passed to the constructor*/
			try {
				// The address is used as given; with no port it targets the receiver's normal SMS
				// inbox.
				connection = (MessageConnection) Connector.open("sms://" + address);
				textMessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				textMessage.setPayloadText(text);
				connection.send(textMessage);
				/** show confirm alert message*/
				showConfirmation(language.getString(27));
			} catch (final Exception e) {
				/** show general error message*/
				e.printStackTrace();
				// Any failure, including a permission refusal, ends in the same generic error
				// alert.
				showError();
			} finally {
				if (connection != null) {
					/** close connection*/
					try {
						connection.close();
					} catch (final IOException e) {
						showError();
						/** show general error message*/
						e.printStackTrace();
					}
				}
				// Cleared in finally so the message object is dropped whether sending worked or
				// not.
				textMessage = null;
			}

		} else {
			/**isSMS is false , sends MMS according to the phone number,and image path passed to the constructor*/
			try {
                System.out.println("imag name in send="+imagePath);
				// The path resolves from this class's package; a path without a leading slash is
				// looked up relative to it.
				imageStream = this.getClass().getResourceAsStream(imagePath);
				// A missing resource shows the error alert without opening any connection.
				if (imageStream != null) {
					/** if the stream has been created successfully */
					MessagePart messagePart = null;
					/** Create default message part format*/
					messagePart = new MessagePart(imageStream, mimeType, "id0", null, null);
					/** Open connection , send the message */
					connection = (MessageConnection) Connector.open("mms://" + address);
					// The part id "id0" is fixed; each message carries one image part only.
					multipartMessage = (MultipartMessage) connection.newMessage(MessageConnection.MULTIPART_MESSAGE);
					multipartMessage.addMessagePart(messagePart);
					connection.send(multipartMessage);
					/** Show confirm alert message*/
					showConfirmation(language.getString(27));
					
				} else {
					/**  if the stream faild , show error message */
					showError();
				}
			} catch (final Exception e) {
				/**show error message*/
				e.printStackTrace();
				System.out.println("exception message"+e.getMessage());
				showError();
			} finally {
				/** close the stream and the connection */
				try {
					// The stream is closed before the connection, and one failure in this block
					// skips the close that follows it.
					if (imageStream != null) {
						imageStream.close();
					}
					if (connection != null) {
						connection.close();
					}
					System.out.println("in finally");
				} catch (final Exception e) {
					showError();
					e.printStackTrace();
				}
			}
		}
	}


	
	/** private method that creat an alert message
	* according to the message string passed as parameter ,
	* adds this alert text as titel of the alert , */
	private void showConfirmation(final String msg) {
		// No confirmation appears while another alert is showing, so a pending error is not
		// hidden.
		if (!(GreetingCards.display.getCurrent() instanceof Alert)) {
			try {
				alert = new Alert(GreetingCards.language.getString(3), msg, null, AlertType.CONFIRMATION);
				alert.setTimeout(3000);
				Display.getDisplay(midlet).setCurrent(alert);
			} catch (SecurityException e) {
				/**showError*/
				showError();
			}
		}
	}

	
	
	/** creat and show error message , according to the selected language */
	private void showError() {
		Alert alert = new Alert(GreetingCards.language.getString(15), "", null, AlertType.ERROR);		
		// Modes other than 0, 1 and 2 leave the alert text empty.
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
		// The alert is built first but dropped when an alert is already current.
		if ((GreetingCards.display.getCurrent() instanceof Alert)) {
			return;
		}
		Display.getDisplay(midlet).setCurrent(alert);
	
	
	}

}
