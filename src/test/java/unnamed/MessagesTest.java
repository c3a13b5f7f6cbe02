/*
 * Sends cards as MMS through MessageSender2 and as picture SMS through SmsCardForm, both directly
 * and from the card list's Send command. Each send is read back through Phone.sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Sending a card as MMS, and the picture-SMS composer of the card list. */
public class MessagesTest {
	@Test
	public void mmsCarriesThePictureAndAMissingPictureGivesTheError() throws Exception {
		ImageListCanvas festivals = Phone.festivals();
		// The MMS is one image/png part, and the printed bytes start with the PNG signature.
		new MessageSender2().sendMessage("/PICSMS/rgc_card_1.bmp", "888");
		String mms = Phone.sent("mms://888");
		assertTrue(mms.startsWith("mms://888 multipart 1 parts; image/png id0 "));
		assertTrue(mms.contains(" bytes 89504e470d0a1a0a"));
		assertEquals("Message sent", Phone.alert());
		Phone.show(festivals);
		// A path with no resource behind it gives the failure alert, and no MMS line is printed.
		new MessageSender2().sendMessage("/PICSMS/none.bmp", "889");
		assertEquals("Sending message failed, please check your credit , network settings or application access set to not allowed",
				Phone.alert());
		assertNull(Phone.sent("mms://889"));
	}

	@Test
	public void composerOfTheCardListSendsThePictureSms() throws Exception {
		Phone.festivals();
		// Send is taken on the card list itself, not on a view. It opens the composer for the
		// selected festival's picture.
		Phone.key(-2);
		Phone.command("OK");
		Phone.command("Send");
		SmsCardForm composer = Phone.waitFor(SmsCardForm.class);
		assertEquals("/PICSMS/01_1.bmp", composer.imagePath);
		// In this composer, an empty number and a negative one give the same alert. The view's
		// number form has a separate prompt for an empty field.
		Phone.command("Send");
		assertEquals("Invalid phone number", Phone.alert());
		Phone.show(composer);
		((TextField) composer.get(0)).setString("-5");
		Phone.command("Send");
		assertEquals("Invalid phone number", Phone.alert());
		Phone.show(composer);
		((TextField) composer.get(0)).setString("777");
		Phone.command("Send");
		Phone.command("Yes");
		assertEquals("sms://777:5514 " + CardsTest.PICTURE_SMS, Phone.sent("sms://777:5514"));
		assertEquals("Message sent", Phone.alert());
	}

	@Test
	public void aPictureWithTransparentPixelsIsPackedLikeAnOpaqueOne() throws Exception {
		// sendMessage is called directly with a test picture. The expected output is the same as
		// for the picture with every pixel opaque.
		Phone.festivals();
		// 8 transparent black pixels, then 8 opaque white ones
		new SmsCardForm().sendMessage("999", "/transparent.png");
		assertEquals("sms://999:5514 binary 13 bytes 3000000002010000481c01ff00", Phone.sent("sms://999:5514"));
	}
}
