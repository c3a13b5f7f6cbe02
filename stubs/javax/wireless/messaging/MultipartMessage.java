/*
 * Stand-in for the Wireless Messaging API (JSR 205): an MMS made of message parts.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {
	void addMessagePart(MessagePart part);
}
