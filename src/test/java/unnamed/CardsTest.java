/*
 * Drives the MIDlet through Phone from the festival list to card views, help, about, sending and
 * saving, and asserts on screens, their fields and what each send printed. Each test begins with
 * Phone.festivals, which writes the phone book and shows a new splash. The running MIDlet and its
 * stored state carry over from test to test. firstCard and PICTURE_SMS are also used by the
 * schedule and message tests. The English expectations hold only while English is the selected
 * language, which is why the Arabic test restores it in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import main.GreetingCards;

import org.junit.Test;

/** Browsing, help, about, sending and saving cards, from the splash on. */
public class CardsTest {
	/** What the stand-in prints for a 72x28 blank card: header, metadata, then 252 bytes of bits. */
	static final String PICTURE_SMS = "binary 263 bytes 3000000002010000481c01" + new String(new char[504]).replace('\0', '0');

	/**
	 * Takes OK twice from the festival list. The first OK opens the first festival's card list,
	 * and the second opens that list's first card in its view.
	 */
	static CardCanvas firstCard(String... contacts) throws Exception {
		Phone.festivals(contacts);
		Phone.command("OK");
		Phone.command("OK");
		return Phone.waitFor(CardCanvas.class);
	}

	@Test
	public void festivalOpensItsCardsWhoseViewPagesThroughThem() throws Exception {
		ImageListCanvas festivals = Phone.festivals();
		assertEquals("Eid al-Fitr", Phone.row(festivals, 0));
		// After key -2, the card list that opens is Eid al-Adha's, not the first row's Eid
		// al-Fitr.
		Phone.key(-2);
		Phone.command("OK");
		ImageListCanvas cards = Phone.waitFor(ImageListCanvas.class);
		assertEquals("Eid al-Adha card 1", Phone.row(cards, 0));
		// Row 2 is checked for an image too, so rows below the first carry pictures.
		assertNotNull(Phone.rowOf(cards, 2).image);
		Phone.command("OK");
		CardCanvas view = Phone.waitFor(CardCanvas.class);
		assertEquals("/PICSMS/1_1.bmp", view.imagePath);
		// Key -4 changes both the picture path and the page label. Two presses of -3 then leave
		// the view on the first of three cards.
		Phone.key(-4);
		assertEquals("/PICSMS/2_1.bmp", view.imagePath);
		assertEquals("2 - 3", view.pageLabel);
		Phone.key(-3);
		Phone.key(-3);
		assertEquals("1 - 3", view.pageLabel);
	}

	/**
	 * Checks the first page of the help on display. It must come from the given resource, its
	 * second line must be narrower than the view, and a third line must exist.
	 */
	static void assertPagedHelp(String resource) throws Exception {
		CardTextScreen help = Phone.waitFor(CardTextScreen.class);
		assertEquals(resource, help.resourcePath);
		String[] page = (String[]) help.pages.elementAt(0);
		// page[1] is tested for null before its width is measured, so an empty slot fails the
		// assertion instead of throwing.
		assertTrue(page[1] != null && help.font.stringWidth(page[1]) < help.viewWidth);
		assertNotNull("a source line wraps onto the next display line", page[2]);
	}

	@Test
	public void helpOnTheCardListAndOnTheViewShowsPagedText() throws Exception {
		Phone.festivals();
		Phone.command("OK");
		ImageListCanvas cards = Phone.waitFor(ImageListCanvas.class);
		Phone.command("Help");
		assertPagedHelp("/Help/En/Picture SMS_list_En");
		Phone.command("Back");
		// Back from help returns the very same card list object, not a rebuilt one.
		assertSame(cards, Phone.waitFor(ImageListCanvas.class));
		Phone.command("OK");
		Phone.waitFor(CardCanvas.class);
		Phone.command("Help");
		assertPagedHelp("/Help/En/Cards View_En");
	}

	@Test
	public void aWordWiderThanTheHelpScreenKeepsALineOfItsOwnAndNoWordIsLost() throws Exception {
		Phone.festivals();
		// Built off-screen, with no display flow. After setText, pages holds String arrays of
		// lines, and null marks an unused slot.
		CardTextScreen help = new CardTextScreen(0, null);
		help.setText("/long-words");
		StringBuffer words = new StringBuffer();
		for (int i = 0; i < help.pages.size(); i++) {
			for (String line : (String[]) help.pages.elementAt(i)) {
				if (line != null) {
					// Joining the trimmed lines with single spaces rebuilds the source text, so a
					// split or dropped word would show in the comparison.
					words.append(' ').append(line.trim());
				}
			}
		}
		// The over-wide word is two copies joined. The expected text keeps it whole between its
		// neighbours.
		String word = "Pneumonoultramicroscopicsilicovolcanoconiosis" + "Pneumonoultramicroscopicsilicovolcanoconiosis";
		assertEquals(" one two " + word + " three " + word + " four five", words.toString());
	}

	@Test
	public void splashPaintsBeforeItsImageIsLoadedAndCanBeShownAgainAfterTheStart() throws Exception {
		// The splash is painted before it is ever shown, then shown and left for the festival
		// list, then notified and painted again. Any exception fails the test.
		Phone.start();
		Graphics g = Image.createImage(240, 320).getGraphics();
		SplashCanvas splash = new SplashCanvas();
		splash.paint(g);
		Phone.show(splash);
		Phone.waitFor(ImageListCanvas.class);
		splash.showNotify();
		splash.paint(g);
	}

	@Test
	public void emptyListsAndAListWithNothingBehindItTakeTheirKeysAndPaint() throws Exception {
		ImageListCanvas festivals = Phone.festivals();
		Graphics g = Image.createImage(240, 320).getGraphics();
		// Key -7 given straight to the festival list leaves it current, with its first row in
		// place.
		festivals.keyPressed(-7);
		festivals.paint(g);
		assertEquals("Eid al-Fitr", Phone.row(festivals, 0));
		// The empty image list and the empty schedule list are never put on display. They take
		// keys and paint with no rows, and the festival list stays current.
		ImageListCanvas empty = new ImageListCanvas(0, CardsCanvas.backgroundImage, new Vector(), 1);
		empty.keyPressed(-2);
		empty.paint(g);
		ScheduleCanvas schedules = new ScheduleCanvas(CardsCanvas.backgroundImage, new Vector(), 1);
		schedules.keyPressed(-6);
		schedules.keyPressed(-5);
		schedules.paint(g);
		assertSame(festivals, Phone.current());
	}

	@Test
	public void aboutShowsItsImageAndItsBackKeyReturns() throws Exception {
		ImageListCanvas festivals = Phone.festivals();
		Phone.command("About");
		assertNotNull(Phone.waitFor(AboutCanvas.class).aboutImage);
		// Key -7 goes back to the same festival list object.
		Phone.key(-7);
		assertSame(festivals, Phone.current());
	}

	@Test
	public void sendToANewNumberSendsThePictureSmsToPort5514() throws Exception {
		CardCanvas view = firstCard();
		Phone.command("Send");
		Phone.command("OK");
		Form form = Phone.waitFor(MessageForm.class);
		// The number is checked in turn: empty, negative, then valid with a confirmation before
		// sending. After each alert, the form is shown again, as dismissing the alert would do.
		Phone.command("Send");
		assertEquals("Please enter the phone number", Phone.alert());
		Phone.show(form);
		((TextField) form.get(0)).setString("-5");
		Phone.command("Send");
		assertEquals("Invalid phone number", Phone.alert());
		Phone.show(form);
		((TextField) form.get(0)).setString("12345");
		Phone.command("Send");
		assertEquals("Do you want to send this card?", Phone.alert());
		Phone.command("Yes");
		// The picture SMS goes to port 5514 of the entered number.
		assertEquals("sms://12345:5514 " + PICTURE_SMS, Phone.sent("sms://12345:5514"));
		assertEquals("/PICSMS/rgc_card_1.bmp", view.imagePath);
	}

	@Test
	public void sendFromContactsSendsToEachCheckedOne() throws Exception {
		// Phone book rows are given;family;phone. Dan has no number, Bob has no family name, and
		// the last row has only a family name.
		firstCard("Ann;Lee;5551", "Dan;;", "Bob;;5552", ";Cole;5553");
		Phone.command("Send");
		// Key -2 then OK takes the second send option, which is the contact list.
		Phone.key(-2);
		Phone.command("OK");
		Form form = Phone.waitFor(ContactSelectForm.class);
		ChoiceGroup contacts = (ChoiceGroup) form.get(0);
		// Names join given and family with a space; an empty part is left out along with its
		// space.
		assertEquals("Ann Lee", contacts.getString(0));
		assertEquals("Cole", contacts.getString(3));
		Phone.command("Send");
		assertEquals("No contacts are selected", Phone.alert());
		Phone.show(form);
		contacts.setSelectedIndex(0, true);
		// Dan has no number, and the send goes on past him
		contacts.setSelectedIndex(1, true);
		contacts.setSelectedIndex(3, true);
		Phone.command("Send");
		assertEquals("sms://5551:5514 " + PICTURE_SMS, Phone.sent("sms://5551:5514"));
		assertEquals("sms://5553:5514 " + PICTURE_SMS, Phone.sent("sms://5553:5514"));
		// Bob, at index 2, was never checked, so nothing goes to his number.
		assertNull(Phone.sent("sms://5552:5514"));
	}

	@Test
	public void saveWritesNumberedBmpFilesToThePhotosFolder() throws Exception {
		CardCanvas view = firstCard();
		Phone.command("Save");
		assertEquals("Successfully saved.", Phone.alert());
		Phone.show(view);
		Phone.command("Save");
		assertEquals("Successfully saved.", Phone.alert());
		byte[] bmp = Files.readAllBytes(new File(Phone.photos, "Card1.bmp").toPath());
		assertTrue(new File(Phone.photos, "Card0.bmp").isFile());
		assertEquals("BM", new String(bmp, 0, 2, "ISO-8859-1"));
		// Bytes 18 and 22 are the low bytes of the BMP width and height fields, 72 and 28.
		assertEquals(72, bmp[18]);
		assertEquals(28, bmp[22]);
	}

	@Test
	public void inArabicTheListsTheViewAndTheHelpOpen() throws Exception {
		// The language choice is stored and its strings are loaded. The finally block below puts
		// English back.
		GreetingCards.language.saveSelectedLanguage(0);
		GreetingCards.language.loadLanguage(0);
		try {
			ImageListCanvas festivals = Phone.festivals();
			assertEquals("عيد الفطر", Phone.row(festivals, 0));
			// Once the language is loaded, commands are found by their Arabic labels.
			Phone.command("موافق");
			ImageListCanvas cards = Phone.waitFor(ImageListCanvas.class);
			assertEquals("عيد الفطر 1", Phone.row(cards, 0));
			Phone.command("موافق");
			CardCanvas view = Phone.waitFor(CardCanvas.class);
			Phone.key(-3);
			// In this language, the page label is written with Arabic-Indic digits.
			assertEquals("٣ - ٢", view.pageLabel);
			Phone.command("مساعدة");
			CardTextScreen help = Phone.waitFor(CardTextScreen.class);
			assertEquals("/Help/Ar/Cards View_Ar", help.resourcePath);
			// A tatweel (U+0640) in the second line shows that the line was stretched to fill the
			// width.
			assertTrue("justified with kashidas", ((String[]) help.pages.elementAt(0))[1].indexOf('\u0640') >= 0);
		} finally {
			GreetingCards.language.saveSelectedLanguage(1);
			GreetingCards.language.loadLanguage(1);
		}
	}
}
