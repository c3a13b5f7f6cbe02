package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.DateField;

import main.GreetingCards;

import org.junit.Test;

/** Exit asks, then saves the schedules and ends the MIDlet; the next start loads them. */
public class ExitTest {
	@Test
	public void exitAsksThenKeepsTheSchedulesForTheNextStart() throws Exception {
		// Contacts 0 and 2 are Ann and Cole, scheduled a day ahead.
		DateSendForm form = SchedulesTest.scheduleFor(0, 2);
		((DateField) form.get(0)).setDate(SchedulesTest.from(Calendar.DAY_OF_MONTH, 1));
		Phone.command("save");
		Phone.show(form);
		Phone.command("Back");
		Phone.command("Back");
		// Three Backs lead from the date form through the contact form and the view to the card
		// list.
		Phone.command("Back");
		Phone.waitFor(ImageListCanvas.class);
		Phone.command("Exit");
		assertEquals("Do you want to exit?", Phone.alert());
		Phone.command("Yes");
		assertTrue(Phone.ended());

		// A fresh AlarmManager loads what the exit stored, as the next start would.
		AlarmManager nextStart = new AlarmManager();
		assertEquals(2, nextStart.alarms.size());
		Greeting alarm = (Greeting) nextStart.alarms.elementAt(1);
		assertEquals("Cole", alarm.sender);
		assertEquals("/PICSMS/rgc_card_1.bmp", alarm.title);
		// the next exit saves the list anew rather than on top of the first save
		GreetingCards.alarmManager = nextStart;
		nextStart.registerPush();
		assertEquals(2, new AlarmManager().alarms.size());
		// with every schedule turned off the exit has nothing to wake for, and still saves them
		nextStart = new AlarmManager();
		((Greeting) nextStart.alarms.elementAt(0)).selected = false;
		((Greeting) nextStart.alarms.elementAt(1)).selected = false;
		nextStart.registerPush();
		// The off flag survives the save.
		assertFalse(((Greeting) new AlarmManager().alarms.elementAt(1)).selected);
	}
}
