/*
 * Stand-in for a device's SMS/MMS network: a message waiting to be sent, which describes itself
 * as the network stand-in prints it.
 */
package org.microemu.cldc.sms;

import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.TextMessage;

/**
 * Unlike the API, whose newMessage gives only the asked kind, one object here takes text, bytes
 * and parts, and toString shows just the payload its type names.
 */
final class OutgoingMessage implements TextMessage, BinaryMessage, MultipartMessage {
	private final String type;
	private String text;
	private byte[] data;
	private final Vector parts = new Vector();

	OutgoingMessage(String type) {
		this.type = type;
	}

	public void setPayloadText(String text) {
		this.text = text;
	}

	public void setPayloadData(byte[] data) {
		this.data = data;
	}

	public void addMessagePart(MessagePart part) {
		parts.addElement(part);
	}

	private static String bytes(byte[] b) {
		StringBuffer s = new StringBuffer().append(b.length).append(" bytes ");
		for (int i = 0; i < b.length; i++) {
			s.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
		}
		return s.toString();
	}

	public String toString() {
		if (MessageConnection.TEXT_MESSAGE.equals(type)) {
			return type + " " + text;
		}
		if (MessageConnection.BINARY_MESSAGE.equals(type)) {
			return type + " " + bytes(data == null ? new byte[0] : data);
		}
		StringBuffer s = new StringBuffer(type).append(" ").append(parts.size()).append(" parts");
		for (int i = 0; i < parts.size(); i++) {
			MessagePart part = (MessagePart) parts.elementAt(i);
			s.append("; ").append(part.getMIMEType()).append(" ").append(part.getContentID()).append(" ")
					.append(bytes(part.getContent()));
		}
		return s.toString();
	}
}
