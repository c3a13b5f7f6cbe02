/*
 * Stand-in for the PIM API (JSR 75): a phone-book entry. NAME holds a string array indexed by
 * NAME_GIVEN and NAME_FAMILY; TEL and FORMATTED_NAME hold strings.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
	int NAME = 1;
	int FORMATTED_NAME = 2;
	int TEL = 3;

	int NAME_GIVEN = 0;
	int NAME_FAMILY = 1;
}
