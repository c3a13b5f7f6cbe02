/*
 * Stand-in for the PIM API (JSR 75): a failure to open or read a PIM list.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException(String message) {
		super(message);
	}
}
