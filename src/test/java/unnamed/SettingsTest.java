/*
 * Opens the settings List from the festival list and works its two sub-lists: the language and the
 * on/off state of all schedules. Each choice is checked through its alert, the value held in
 * memory, and the int kept in a record store. storedInt reads that int from the first record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import main.GreetingCards;

import org.junit.Test;

/** The settings list: the language, and all schedules on or off. */
public class SettingsTest {
	static int storedInt(String store) throws Exception {
		// Opening with create set to false means that a store never written makes the test fail
		// rather than read an empty value.
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Opens the settings list from the festival list, then one of its two sub-lists. */
	static List settings(int item) throws Exception {
		Phone.festivals();
		Phone.command("Settings");
		List settings = Phone.waitFor(List.class);
		assertEquals("Settings", settings.getTitle());
		// Selecting a row opens an ImageListCanvas of choices. The settings List is returned so
		// the test can compare it after Back.
		Phone.select(item);
		Phone.waitFor(ImageListCanvas.class);
		return settings;
	}

	@Test
	public void languageChangeIsAskedSavedAndRebuildsTheScreens() throws Exception {
		settings(0);
		ImageListCanvas languages = (ImageListCanvas) Phone.current();
		assertEquals("Arabic", Phone.row(languages, 0));
		assertEquals("English", Phone.row(languages, 1));
		// Choosing the language already in use only reports it; choosing the other one asks first.
		Phone.key(-2);
		Phone.command("OK");
		assertEquals("The current language is English", Phone.alert());
		Phone.show(languages);
		// Key -1 moves back up to Arabic at row 0.
		Phone.key(-1);
		Phone.command("OK");
		assertEquals("Change the language to Arabic ?", Phone.alert());
		Phone.command("Yes");
		try {
			assertEquals("ضبط", Phone.waitFor(List.class).getTitle());
			assertEquals(0, LanguageStore.selectedLanguage);
			assertEquals(0, storedInt("langSelected"));
			// String 41 is the label of the command that leaves the list, and it is checked in the
			// new language.
			assertEquals("رجوع", GreetingCards.language.getString(41));
			Phone.command("رجوع");
			// Leaving settings lands on a CardsCanvas rebuilt in Arabic. It paints and takes keys
			// before -5 opens the festival list.
			CardsCanvas canvas = Phone.waitFor(CardsCanvas.class);
			canvas.paint(Image.createImage(240, 320).getGraphics());
			canvas.keyPressed(-4);
			Phone.key(-5);
			assertEquals("عيد الفطر", Phone.row(Phone.waitFor(ImageListCanvas.class), 0));
		} finally {
			// English is restored even when an assertion fails, since the other tests expect
			// English labels.
			GreetingCards.language.saveSelectedLanguage(1);
			GreetingCards.language.loadLanguage(1);
		}
	}

	@Test
	public void allSchedulesAreTurnedOffAndOnAndTheStateIsStored() throws Exception {
		List settings = settings(1);
		ImageListCanvas states = (ImageListCanvas) Phone.current();
		assertEquals("Disable All", Phone.row(states, 1));
		Phone.command("OK");
		assertEquals("The current state is enable schedual", Phone.alert());
		Phone.show(states);
		Phone.key(-2);
		Phone.command("OK");
		assertEquals("All scheduals are disabled", Phone.alert());
		// Both suspended and the stored int are 1 when all schedules are disabled and 0 when they
		// are enabled.
		assertEquals(1, GreetingCards.alarmManager.suspended);
		assertEquals(1, storedInt("SendingSettingRS"));
		Phone.show(states);
		Phone.command("OK");
		assertEquals("The current state is disable all scheduals", Phone.alert());
		Phone.show(states);
		Phone.key(-1);
		Phone.command("OK");
		assertEquals("All scheduals are enabled", Phone.alert());
		assertEquals(0, GreetingCards.alarmManager.suspended);
		assertEquals(0, storedInt("SendingSettingRS"));
		Phone.show(states);
		Phone.command("Back");
		// Back returns to the same settings List.
		assertEquals(settings, Phone.waitFor(List.class));
	}
}
