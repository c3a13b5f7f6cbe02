package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import main.GreetingCards;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, as a user runs it on this host, and the expiry rule it rests on. */
public class StartTest {
	@Test
	public void startEndsOnTheDeviceCheckAlertWhoseOkEndsTheMidlet() throws Exception {
		Phone.start();
		Alert alert = Phone.waitFor(Alert.class);
		assertEquals("sorry,this version is uncompatable with this device", alert.getString());
		// The assertion compares the alert text exactly, so it must stay letter for letter as the
		// midlet shows it.
		Phone.command("Ok");
		assertTrue(Phone.ended());
	}

	@Test
	public void expiryCheckRefusesTodayAndThenStopsAtItsMarker() throws Exception {
		Phone.start();
		assertFalse(GreetingCards.instance.checkExpiration());
		// The first check leaves an "Expiration" record store behind, and the second check depends
		// on it.
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("Expiration"));
		// with the marker in place the check answers before it reads or writes the first-run date
		RecordStore.deleteRecordStore("ExpDate");
		assertFalse(GreetingCards.instance.checkExpiration());
		// If the check had read or written the first-run date, ExpDate would exist again here.
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("ExpDate"));
	}
}
