/*
 * Stand-in for the Wireless Messaging API (JSR 120/205), which no registry serves: a message
 * made by MessageConnection.newMessage and handed back to its send.
 */
package javax.wireless.messaging;

public interface Message {
}
