/*
 * Stand-in for the Wireless Messaging API (JSR 120/205): a connection that makes and sends
 * messages. MicroEmulator opens sms:// and mms:// through org.microemu.cldc.sms/mms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";
	String BINARY_MESSAGE = "binary";
	String MULTIPART_MESSAGE = "multipart";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
