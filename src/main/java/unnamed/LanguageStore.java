/*
 * Keeps the chosen interface language and its strings in two RMS record stores: "langSelected"
 * holds one int record with the language index, and "languageDict" holds one UTF string per
 * record. The constructor restores the saved choice or picks one from the device locale, then
 * fills an empty dictionary. loadLanguage refills the dictionary from a bundled resource, and
 * getString reads one entry by record ID. The store fields only carry a handle within one
 * operation, and the static selectedLanguage mirrors the saved choice for other classes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class LanguageStore {
	private RecordStore dictStore;

	private RecordStore selectionStore;

	/**
	 * Static so MessageForm can read it without a LanguageStore reference; it is assigned only by
	 * saveSelectedLanguage after a successful write and by the constructor after loading.
	 */
	public static int selectedLanguage = 1; //default is English

	public LanguageStore() {

		try {
			// No record yet means no saved choice, so the locale decides; startsWith lets values
			// such as "en-US" match.
			selectionStore = RecordStore.openRecordStore("langSelected", true);
			if (selectionStore.getNumRecords() == 0) {
				selectionStore.closeRecordStore();
				String lang = System.getProperty("microedition.locale");
				if ((lang.equalsIgnoreCase("ar"))
						|| (lang.startsWith("ar"))) {
					saveSelectedLanguage(1);
				} else if ((lang.equalsIgnoreCase("en"))
						|| (lang.startsWith("en"))) {
					saveSelectedLanguage(1);
				} else {
					// Any other locale saves the current static value, which is 1 unless something
					// changed it before.
					saveSelectedLanguage(selectedLanguage);
				}

			} else {
				//no need to change the selection, just load it
				selectionStore.closeRecordStore();
				selectedLanguage = loadSelectedLanguage();
			}

			// This open is balanced by the close below: when loadLanguage runs, resetDictionary
			// opens the store a second time and loadLanguage closes that handle, so the RMS open
			// count still returns to zero.
			dictStore = RecordStore.openRecordStore("languageDict", true);
			if (dictStore.getNumRecords() == 0) {
				loadLanguage(selectedLanguage);
			}
			dictStore.closeRecordStore();

		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads record 1 as the four-byte int that saveSelectedLanguage writes with writeInt; on any
	 * caught failure the result stays 0.
	 */
	private int loadSelectedLanguage() {
		int languageIndex=0;
		ByteArrayInputStream bis = null;
		DataInputStream in = null;
		try {
			selectionStore = RecordStore.openRecordStore("langSelected", true);
			byte[] rec = selectionStore.getRecord(1);
			
			//read the language selection
			bis = new ByteArrayInputStream(rec);
			in = new DataInputStream(bis);
			languageIndex=in.readInt();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (java.lang.NullPointerException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.reset();
					bis.close();

				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			closeStore(selectionStore);
		}
		return languageIndex;
	}

	//0 Arabic, 1 English, 2 French, 3 Urdo etc ... default is 1
	public final void saveSelectedLanguage(int newLang) {

		ByteArrayOutputStream bos = null;
		DataOutputStream out = null;
		bos = new ByteArrayOutputStream();
		out = new DataOutputStream(bos);

		try {
			selectionStore = RecordStore.openRecordStore("langSelected", true);
			//write the new language selection
			out.writeInt(newLang);
			byte[] rec = bos.toByteArray();

			//add the record, or update it if it already exists
			if (selectionStore.getNumRecords() == 0) {
				// A new store hands out record ID 1 first, which is the ID that setRecord below
				// and loadSelectedLanguage use.
				selectionStore.addRecord(rec, 0, rec.length);
			} else {
				selectionStore.setRecord(1, rec, 0, rec.length);
			}
			//reflect new selection
			selectedLanguage = newLang;
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.reset();
				bos.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			closeStore(selectionStore);
		}

	}

	/** Closes a store opened by the caller, also when the caller's work on it failed. */
	private static void closeStore(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves dictStore open for appendString and empty; when it had records it is recreated, so
	 * record IDs start again at 1 and match the string order of the next file.
	 */
	private void resetDictionary() {
		try {

			dictStore = RecordStore.openRecordStore("languageDict", true);
			if (dictStore.getNumRecords() != 0) {
				// Closed first because RMS refuses to delete a store that is still open.
				dictStore.closeRecordStore();
				RecordStore.deleteRecordStore("languageDict");
				dictStore = RecordStore.openRecordStore("languageDict", true);
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each string read becomes its own record in file order, so after the reset getString(n)
	 * returns the n-th string; for example, a resource holding "Yes", "No", "eof" yields records 1
	 * and 2. Only values 0 to 3 select a resource file.
	 */
	public final void loadLanguage(int lang) {
		resetDictionary();
		String locFilePath = "";
		switch (lang) {
		case (0): // arabic
			locFilePath = "LocFiles/Arabic";
			break;
		case (1): // english
			locFilePath = "LocFiles/English";
			break;
		case (2): // french
			locFilePath = "LocFiles/French";
			break;
		case (3): // urdo
			locFilePath = "LocFiles/Urdo";
			break;

		default:
			break;
		}
		InputStream is = getClass().getResourceAsStream("/" + locFilePath);
		DataInputStream dis = new DataInputStream(is);
		try {
			String s = "";
			// the localisation file ends with an "eof" entry
			while (!((s = dis.readUTF()).equalsIgnoreCase("eof"))) {
				appendString(s);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			try {
				dictStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires dictStore to be open already; the record holds writeUTF's two-byte length followed
	 * by the modified UTF-8 bytes, the format getString reads back.
	 */
	private void appendString(String strToAppend) {
		ByteArrayOutputStream bos = null;
		DataOutputStream out = null;
		bos = new ByteArrayOutputStream();
		out = new DataOutputStream(bos);
		try {
			//write the string
			out.writeUTF(strToAppend);
			byte[] rec = bos.toByteArray();

			dictStore.addRecord(rec, 0, rec.length);

		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.reset();
				bos.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Opens and closes the dictionary on every call; keyIndex is an RMS record ID, so loaded
	 * strings are numbered from 1. A failure, such as an unknown ID, returns the empty string.
	 */
	public final String getString(int keyIndex) {
		String s = "";
		ByteArrayInputStream bis = null;
		DataInputStream in = null;
		try {
			dictStore = RecordStore.openRecordStore("languageDict", true);
			byte[] rec = dictStore.getRecord(keyIndex);
			bis = new ByteArrayInputStream(rec);
			in = new DataInputStream(bis);
			s = in.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.reset();
					bis.close();

				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			closeStore(dictStore);
		}
		return s;
	}

}
