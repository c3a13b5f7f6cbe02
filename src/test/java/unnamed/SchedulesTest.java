/*
 * Schedules card sends through the view's Sending Schedule and Edit Schedules commands and checks
 * GreetingCards.alarmManager.alarms, the Greeting entries it keeps. scheduleFor, pick and schedule
 * walk the screens from the view to the date form and back. The tests then toggle, edit and
 * reorder entries, or wait for due ones to be sent. The last test saves a list with registerPush
 * and plays a new start, so that entries due then are sent. Dates are taken relative to now
 * through from, so no test depends on the day it runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.rms.RecordStore;

import main.GreetingCards;

import org.junit.Test;

/** Scheduling a card's send, the Timer raising it, and editing the schedules of a card. */
public class SchedulesTest {
	/** From the first card's view, schedules a send to the checked contacts; returns the date form. */
	static DateSendForm scheduleFor(int... checked) throws Exception {
		// Three contacts, at indexes 0 to 2: Ann Lee, Bob and Cole.
		CardsTest.firstCard("Ann;Lee;5551", "Bob;;5552", ";Cole;5553");
		return pick(checked);
	}

	/** From the card's view, checks these contacts for a schedule; returns the date form. */
	static DateSendForm pick(int... checked) throws Exception {
		// Contacts are checked on the ContactSelectForm, and its Send command moves on to the date
		// form.
		Phone.command("Sending Schedule");
		ChoiceGroup contacts = (ChoiceGroup) Phone.waitFor(ContactSelectForm.class).get(0);
		for (int i : checked) {
			contacts.setSelectedIndex(i, true);
		}
		Phone.command("Send");
		return Phone.waitFor(DateSendForm.class);
	}

	/** From the card's view, schedules a send to one contact at this date, and comes back to the view. */
	static void schedule(int contact, Date date) throws Exception {
		// Showing the form again stands for dismissing the alert. Two Backs then return through
		// the contact form to the view.
		DateSendForm form = pick(contact);
		((DateField) form.get(0)).setDate(date);
		Phone.command("save");
		assertEquals("added successful:", Phone.alert());
		Phone.show(form);
		Phone.command("Back");
		Phone.command("Back");
		Phone.waitFor(CardCanvas.class);
	}

	static Greeting alarm(int index) {
		return (Greeting) GreetingCards.alarmManager.alarms.elementAt(index);
	}

	/**
	 * Returns now moved by amount units of the Calendar field. For example,
	 * from(Calendar.DAY_OF_MONTH, 1) is this time tomorrow and from(Calendar.DAY_OF_MONTH, -1)
	 * this time yesterday.
	 */
	static Date from(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return c.getTime();
	}

	@Test
	public void scheduledSendGoesOutWhenItsTimeComes() throws Exception {
		DateSendForm form = scheduleFor(0, 1);
		// The date the form starts with is refused; a date one minute ahead is then accepted.
		Phone.command("save");
		assertEquals("Invalid date , Enter another date", Phone.alert());
		Phone.show(form);
		((DateField) form.get(0)).setDate(from(Calendar.MINUTE, 1));
		Phone.command("save");
		assertEquals("added successful:", Phone.alert());
		// One entry is added for each checked contact, two here.
		assertEquals(2, GreetingCards.alarmManager.alarms.size());
		Phone.show(form);
		// Saving the same form a second time is refused as a duplicate.
		Phone.command("save");
		assertEquals("Duplicated alarm", Phone.alert());
		// Waits up to 75 seconds, 150 times 500 ms, for both entries to come due and leave the
		// list.
		for (int i = 0; i < 150 && GreetingCards.alarmManager.alarms.size() > 0; i++) {
			Thread.sleep(500);
		}
		assertEquals("sms://5551:5514 " + CardsTest.PICTURE_SMS, Phone.sent("sms://5551:5514"));
		assertEquals("sms://5552:5514 " + CardsTest.PICTURE_SMS, Phone.sent("sms://5552:5514"));
	}

	@Test
	public void schedulesOfACardAreToggledAndEdited() throws Exception {
		DateSendForm form = scheduleFor(0);
		((DateField) form.get(0)).setDate(from(Calendar.DAY_OF_MONTH, 1));
		Phone.command("save");
		Phone.show(form);
		Phone.command("Back");
		Phone.command("Back");
		CardCanvas view = Phone.waitFor(CardCanvas.class);
		Phone.command("Edit Schedules");
		ScheduleCanvas list = Phone.waitFor(ScheduleCanvas.class);
		Greeting alarm = (Greeting) GreetingCards.alarmManager.alarms.elementAt(0);
		// A row reads the contact's name, a colon, and the entry's date.
		assertEquals("Ann Lee : " + alarm.date, ((CardTemplate) list.items.elementAt(0)).description);
		// Key -6 toggles the selected row's schedule. When off, the row shows offImage; a second
		// press turns it on again.
		Phone.key(-6);
		assertFalse(alarm.selected);
		assertSame(list.offImage, ((CardTemplate) list.items.elementAt(0)).image);
		Phone.key(-6);
		assertTrue(alarm.selected);

		// Key -5 opens the editor on the selected schedule.
		Phone.key(-5);
		AlarmEditForm edit = Phone.waitFor(AlarmEditForm.class);
		Phone.command("change contact");
		((ChoiceGroup) Phone.waitFor(ContactSelectForm.class).get(0)).setSelectedIndex(2, true);
		Phone.command("Send");
		Phone.waitFor(AlarmEditForm.class);
		((DateField) edit.get(0)).setDate(from(Calendar.DAY_OF_MONTH, -1));
		Phone.command("save");
		assertEquals("This date is passed,Enter another date", Phone.alert());
		Phone.show(edit);
		Date later = from(Calendar.DAY_OF_MONTH, 2);
		((DateField) edit.get(0)).setDate(later);
		Phone.command("save");
		assertSame(list, Phone.waitFor(ScheduleCanvas.class));
		assertEquals("Cole : " + alarm.date, ((CardTemplate) list.items.elementAt(0)).description);
		assertEquals("5553", alarm.text);
		// Only whole minutes are compared, since both times are divided by 60000.
		assertEquals(later.getTime() / 60000, alarm.date.getTime() / 60000);

		// Back from the editor without saving shows a new schedule list, not the one it came from.
		// Key -7 then leaves that list for the same view.
		Phone.key(-5);
		Phone.waitFor(AlarmEditForm.class);
		Phone.command("Back");
		assertNotSame(list, Phone.waitFor(ScheduleCanvas.class));
		Phone.key(-7);
		assertSame(view, Phone.current());
	}

	@Test
	public void editSchedulesActsOnTheSchedulesOfItsOwnCard() throws Exception {
		// Ann gets a schedule on the first card for tomorrow. After -4 moves to the next card, Bob
		// gets one there for two days out.
		CardsTest.firstCard("Ann;Lee;5551", "Bob;;5552", ";Cole;5553");
		schedule(0, from(Calendar.DAY_OF_MONTH, 1));
		Phone.key(-4);
		schedule(1, from(Calendar.DAY_OF_MONTH, 2));
		// Opened from the second card, -6 toggles only alarm(1), leaving alarm(0) on, and -5 edits
		// alarm(1).
		Phone.command("Edit Schedules");
		Phone.waitFor(ScheduleCanvas.class);
		Phone.key(-6);
		assertTrue(alarm(0).selected);
		assertFalse(alarm(1).selected);
		Phone.key(-5);
		assertSame(alarm(1), Phone.waitFor(AlarmEditForm.class).alarm);
	}

	@Test
	public void anEditedScheduleTakesItsPlaceInTime() throws Exception {
		CardsTest.firstCard("Ann;Lee;5551", "Bob;;5552", ";Cole;5553");
		// Ann tomorrow and Bob in two days sit in date order, at indexes 0 and 1.
		schedule(0, from(Calendar.DAY_OF_MONTH, 1));
		schedule(1, from(Calendar.DAY_OF_MONTH, 2));
		Phone.command("Edit Schedules");
		Phone.waitFor(ScheduleCanvas.class);
		// Key -2 selects Bob's row. Moving his schedule to an hour from now puts it first and
		// moves Ann's to index 1.
		Phone.key(-2);
		Phone.key(-5);
		AlarmEditForm edit = Phone.waitFor(AlarmEditForm.class);
		((DateField) edit.get(0)).setDate(from(Calendar.HOUR_OF_DAY, 1));
		Phone.command("save");
		Phone.waitFor(ScheduleCanvas.class);
		assertSame(edit.alarm, alarm(0));
		assertEquals("5551", alarm(1).text);
	}

	@Test
	public void aScheduleGoesInBeforeOneThatIsOff() throws Exception {
		CardsTest.firstCard("Ann;Lee;5551", "Bob;;5552", ";Cole;5553");
		Date tomorrow = from(Calendar.DAY_OF_MONTH, 1);
		schedule(0, tomorrow);
		Phone.command("Edit Schedules");
		Phone.waitFor(ScheduleCanvas.class);
		// Ann's schedule for tomorrow is turned off with -6, and -7 leaves the list for the view.
		Phone.key(-6);
		Phone.key(-7);
		// Bob's new schedule is five hours before Ann's and takes index 0, ahead of her
		// switched-off one.
		schedule(1, new Date(tomorrow.getTime() - 5 * 3600000L));
		assertEquals(2, GreetingCards.alarmManager.alarms.size());
		assertEquals("5552", alarm(0).text);
	}

	@Test
	public void aContactWithoutANumberIsLeftOutOfSchedulesAndEdits() throws Exception {
		// Dan, at index 0, has no number. With both contacts checked, only Ann's schedule is
		// added.
		CardsTest.firstCard("Dan;;", "Ann;Lee;5551");
		DateSendForm form = pick(0, 1);
		((DateField) form.get(0)).setDate(from(Calendar.DAY_OF_MONTH, 1));
		Phone.command("save");
		assertEquals("added successful:", Phone.alert());
		assertEquals(1, GreetingCards.alarmManager.alarms.size());
		Phone.show(form);
		Phone.command("Back");
		Phone.command("Back");
		Phone.waitFor(CardCanvas.class);
		Phone.command("Edit Schedules");
		ScheduleCanvas list = Phone.waitFor(ScheduleCanvas.class);
		Phone.key(-5);
		Phone.waitFor(AlarmEditForm.class);
		Phone.command("change contact");
		((ChoiceGroup) Phone.waitFor(ContactSelectForm.class).get(0)).setSelectedIndex(0, true);
		Phone.command("Send");
		Phone.waitFor(AlarmEditForm.class);
		Phone.command("save");
		assertSame(list, Phone.waitFor(ScheduleCanvas.class));
		assertEquals("5551", alarm(0).text);

		// The phone book is emptied, so the contact form has nothing to check and Send gives the
		// no-contacts alert.
		Files.write(Paths.get(System.getProperty("pim.contacts")), new byte[0]);
		Phone.key(-5);
		Phone.waitFor(AlarmEditForm.class);
		Phone.command("change contact");
		Phone.waitFor(ContactSelectForm.class);
		Phone.command("Send");
		assertEquals("No contacts are selected", Phone.alert());
	}

	/**
	 * Builds an entry for a card path, with the number as both its text and its sender.
	 */
	static Greeting due(String card, String number, Date date) {
		Greeting greeting = new Greeting();
		greeting.title = card;
		greeting.text = number;
		greeting.sender = number;
		greeting.date = date;
		return greeting;
	}

	@Test
	public void schedulesDueAtTheStartAreSentEachWithItsOwnCard() throws Exception {
		Phone.festivals();
		final Vector<Throwable> thrown = new Vector<Throwable>();
		// Collects any exception thrown on another thread; the list must be empty at the end.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				thrown.add(e);
			}
		});
		// Waits while the clock is past second 45, so the rest of the test runs within the minute
		// that now is cut down to below.
		while (Calendar.getInstance().get(Calendar.SECOND) > 45) {
			Thread.sleep(1000);
		}
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		GreetingCards.alarmManager.alarms.removeAllElements();
		GreetingCards.alarmManager.alarms.addElement(due("/PICSMS/rgc_card_1.bmp", "5571", now.getTime()));
		// Two entries for two cards are both due now. The BMP card goes out as an SMS and the PNG
		// frame as an MMS.
		GreetingCards.alarmManager.alarms.addElement(due("/frame.png", "5572", now.getTime()));
		// saved as at the exit, and loaded by the next start
		GreetingCards.alarmManager.registerPush();
		// Showing the splash again plays a start, which loads the saved list and sends what is
		// due.
		Phone.festivals();
		String sms = Phone.sent("sms://5571:5514");
		String mms = Phone.sent("mms://5572");
		// The record store is deleted before the asserts run, so it is removed even when one of
		// them fails.
		RecordStore.deleteRecordStore("contactInfo");
		assertEquals("sms://5571:5514 " + CardsTest.PICTURE_SMS, sms);
		assertTrue(mms.startsWith("mms://5572 multipart 1 parts; image/png"));
		Thread.sleep(500);
		assertEquals(0, GreetingCards.alarmManager.alarms.size());
		assertEquals(new Vector<Throwable>(), thrown);
	}
}
