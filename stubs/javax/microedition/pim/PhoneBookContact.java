/*
 * Stand-in for a device's phone-book entry (see PIM): fields and values kept in memory.
 */
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

final class PhoneBookContact implements Contact {
	private final Hashtable fields = new Hashtable();

	/** parts are given name, family name and phone number; an empty part is left out */
	PhoneBookContact(String[] parts) {
		String[] name = new String[2];
		name[NAME_GIVEN] = part(parts, 0);
		name[NAME_FAMILY] = part(parts, 1);
		if (name[NAME_GIVEN] != null || name[NAME_FAMILY] != null) {
			values(NAME).addElement(name);
		}
		if (part(parts, 2) != null) {
			values(TEL).addElement(part(parts, 2));
		}
	}

	private static String part(String[] parts, int i) {
		return i < parts.length && parts[i].trim().length() > 0 ? parts[i].trim() : null;
	}

	private Vector values(int field) {
		Vector v = (Vector) fields.get(new Integer(field));
		if (v == null) {
			v = new Vector();
			fields.put(new Integer(field), v);
		}
		return v;
	}

	public int countValues(int field) {
		return values(field).size();
	}

	public String getString(int field, int index) {
		return (String) values(field).elementAt(index);
	}

	public String[] getStringArray(int field, int index) {
		return (String[]) values(field).elementAt(index);
	}

	/**
	 * Any field is accepted here, unlike JSR 75, which throws for unsupported or non-string
	 * fields.
	 */
	public void addString(int field, int attributes, String value) {
		values(field).addElement(value);
	}

	public void setString(int field, int index, int attributes, String value) {
		values(field).setElementAt(value, index);
	}
}
