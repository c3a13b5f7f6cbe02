/*
 * Stand-in for the PIM API (JSR 75): a list of PIM items; see PIM.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
	Enumeration items() throws PIMException;
}
