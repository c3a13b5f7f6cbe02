/*
 * Stand-in for a device's phone book (see PIM): the contacts of a "given;family;phone" text file.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Unlike a device's list, items here rereads the text file each call, and a missing file gives
 * none.
 */
final class PhoneBook implements PIMList {
	private final String path;

	PhoneBook(String path) {
		this.path = path;
	}

	public Enumeration items() throws PIMException {
		Vector contacts = new Vector();
		if (path == null || !new File(path).isFile()) {
			return contacts.elements();
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0) {
					contacts.addElement(new PhoneBookContact(line.split(";", -1)));
				}
			}
		} catch (IOException e) {
			throw new PIMException("Cannot read " + path + ": " + e.getMessage());
		}
		return contacts.elements();
	}
}
