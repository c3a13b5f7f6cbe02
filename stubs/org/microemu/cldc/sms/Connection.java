/*
 * Stand-in for a device's SMS network: MicroEmulator opens sms:// URLs through this class.
 * Each send prints one line to standard output: the URL, the kind and the payload (text as it
 * is; binary data and MMS parts as byte count and hex), so a run or a test can read what was sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	private String url;

	public javax.microedition.io.Connection open(String name) throws IOException {
		url = name;
		return this;
	}

	public Message newMessage(String type) {
		return new OutgoingMessage(type);
	}

	public void send(Message message) throws IOException {
		System.out.println(url + " " + message);
	}

	public void close() {
	}
}
