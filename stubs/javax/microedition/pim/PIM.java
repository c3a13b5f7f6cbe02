/*
 * Stand-in for the PIM API (JSR 75), which no registry serves: the phone book is a device's.
 * Here it is one contact list read from the UTF-8 text file named by the system property
 * "pim.contacts", one contact a line as "given;family;phone"; without that file the list is empty.
 */
package javax.microedition.pim;

public class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_WRITE = 3;

	private static final String CONTACTS = "Contacts";
	private static final PIM instance = new PIM();

	public static PIM getInstance() {
		return instance;
	}

	public String[] listPIMLists(int pimListType) {
		return pimListType == CONTACT_LIST ? new String[] { CONTACTS } : new String[0];
	}

	/**
	 * The mode is ignored here; JSR 75 rejects an invalid one.
	 */
	public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
		if (pimListType != CONTACT_LIST || !CONTACTS.equals(name)) {
			throw new PIMException("No such list: " + name);
		}
		return new PhoneBook(System.getProperty("pim.contacts"));
	}
}
