/*
 * Stand-in for the PIM API (JSR 75): one item of a PIM list, its fields holding string values.
 */
package javax.microedition.pim;

public interface PIMItem {
	int countValues(int field);

	String getString(int field, int index);

	String[] getStringArray(int field, int index);

	void addString(int field, int attributes, String value);

	void setString(int field, int index, int attributes, String value);
}
