/*
 * Collects a phone number and sends a picture card as a binary message. The validate command
 * checks the number, then shows a confirmation alert whose retry and send commands report back to
 * this same listener. Send turns the image at imagePath into a one-bit-per-pixel bitmap, puts
 * fixed header and metadata bytes in front of it, and hands the result to an SmsDataSender. Back
 * returns to previousScreen. Any exception raised while a command is handled becomes a localized
 * error alert, unless an alert is already showing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import main.GreetingCards;

public final class SmsCardForm extends Form implements CommandListener {
  private TextField                 phoneField;

  private Command                   backCommand;
  private Command                   validateCommand;
  private Command                   sendCommand;
  private Command                   retryCommand;
  private Alert                     resultAlert;

  public Displayable                previousScreen = null;

  public String                     imagePath;

  /**
   * Builds an empty-titled form; the phone field, the commands and imagePath stay null.
   */
  public SmsCardForm() {
    super("");
  }

  public SmsCardForm(Displayable previousScreen, String imagePath) {
    super(GreetingCards.language.getString(17));
    this.previousScreen = previousScreen;
    this.imagePath = imagePath;
    phoneField = new TextField(GreetingCards.language.getString(22), null,
        50, TextField.NUMERIC);
    sendCommand = new Command(GreetingCards.language.getString(1),
        Command.OK, 1);
    retryCommand = new Command(GreetingCards.language.getString(2),
        Command.CANCEL, 1);
    backCommand = new Command(GreetingCards.language.getString(41),
        Command.BACK, 1);
    // Validate and send are both OK commands; commandAction tells them apart by identity, not by
    // type.
    validateCommand = new Command(GreetingCards.language.getString(17),
        Command.OK, 1);

    append(phoneField);

    this.addCommand(backCommand);
    this.addCommand(validateCommand);
    this.setCommandListener(this);

    // waits for free memory before loading the image
    boolean gcdone = false;
    int cycle = 0;
    // Polls at most 10 times at 500 ms, so it waits up to about 5 s while free memory is under
    // 5000 bytes. Garbage collection is requested only on the first pass.
    while (Runtime.getRuntime().freeMemory() < 5000 && cycle < 10) {
      if (!gcdone) {
        gcdone = true;
        System.gc();
      }
      try {
        Thread.sleep(500);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      cycle++;
    }
    try {
      Image.createImage(this.imagePath);
    }
    catch (IOException ex) {
      ex.printStackTrace();
      // A load failure shows a 5000 ms alert with the exception message.
      Alert alert = new Alert("Error in loading images", ""
          + ex.getMessage(), null, null);
      alert.setTimeout(5000);
      GreetingCards.display.setCurrent(alert);
    }
  }

  /**
   * Lays out 4 header bytes, then 7 metadata bytes, then the bitmap. A 16×8 image gives 128
   * pixels, which makes 16 bitmap bytes and 27 bytes in all.
   */
  private byte[] buildMessageBytes(String path) {

    byte[] smsHeaders = { 0x30, 0x00, 0x00, 0x00 };
    byte[] smsBits = imageToBits(path);
    byte[] smsMetaData = new byte[] { 0x02, 0x01, 0x00, 0x00, 0x48,
        0x1c, 0x01,
    };

    byte[] sms = new byte[smsHeaders.length + smsMetaData.length + smsBits.length];

    try {
      // The three loops copy into consecutive ranges; with 16 bitmap bytes these are indexes 0–3,
      // 4–10 and 11–26.
      for (int i = 0; i < smsHeaders.length; i++) {
        sms[i] = smsHeaders[i];
      }
      for (int i = smsHeaders.length; i < smsHeaders.length
          + smsMetaData.length; i++) {
        sms[i] = smsMetaData[i - smsHeaders.length];
      }
      for (int i = smsHeaders.length + smsMetaData.length; i < sms.length; i++) {
        sms[i] = smsBits[i
            - (smsHeaders.length + smsMetaData.length)];
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return sms;
  }

  private static byte[] imageToBits(String imageName) {

    byte[] result = null;
    Image image;
    try {
      image = Image.createImage(imageName);
      if (image != null) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgbData = new int[w * h];
        // Uses one bit per pixel, rounded down. A 10×10 image gives 100/8 = 12 bytes, so its last
        // 4 pixels are not encoded.
        result = new byte[(w * h) / 8];
        image.getRGB(rgbData, 0, w, 0, 0, w, h);
        for (int i = 0; i < result.length; i++) {
          // Pixels fill each byte from the top bit down: pixel i*8 maps to 0x80 and pixel i*8+7
          // maps to 0x01.
          int bit = 0x80;
          for (int j = i * 8; j < (i * 8) + 8; j++) {
            // The low 24 bits are the RGB part, whatever the alpha byte.
            if ((rgbData[j] & 0x00FFFFFF) == 0) {
              // A pixel whose RGB is all zero sets its bit; any other colour leaves the bit 0.
              result[i] = (byte) (result[i] | bit);
            }
            bit = bit >> 1;
          }
        }
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    // Null if the image could not be loaded.
    return result;
  }

  /**
   * Both a SecurityException and any other exception end in showSendError.
   */
  public final void commandAction(Command c, Displayable d) {
    try {
      if (c == this.backCommand) {
        GreetingCards.display.setCurrent(previousScreen);
      }
      else if (c == this.validateCommand) {
        validateAndConfirm();
      }
      else if (c == this.sendCommand) {
        // The confirmation alert gives way to the form, so the send's own result alert can show.
        GreetingCards.display.setCurrent(this);
        sendMessage(phoneField.getString(), imagePath);
      }
      else if (c == this.retryCommand) {
        // Retry dismisses the confirmation and returns to the form, so the number can be edited.
        GreetingCards.display.setCurrent(this);
      }
    }
    catch (SecurityException ex) {
      showSendError();
    }
    catch (Exception ex) {
      showSendError();
    }
  }

  private static void showSendError() {
    // Returns early so that an alert already on screen is not replaced.
    if (GreetingCards.display.getCurrent() instanceof Alert) {
      return;
    }
    Alert errorAlert = new Alert(GreetingCards.language.getString(15), "",
        null, AlertType.ERROR);
    // A language outside 0 to 2 keeps an empty message.
    switch (LanguageStore.selectedLanguage) {
      case 0:
        errorAlert
            .setString("تم ضبط الوصول الى التطبيق فى وضع غير متاح");
        break;
      case 1:
        errorAlert
            .setString("Sending message failed, please check your credit , network settings or application access set to not allowed");
        break;
      case 2:
        errorAlert
            .setString("Application d'acce's est d'efinie comme non antoris'e");
        break;
    }
    errorAlert.setTimeout(Alert.FOREVER);
    GreetingCards.display.setCurrent(errorAlert);
  }

  private void validateAndConfirm() {
    String phone = phoneField.getString();
    // Only a number that passes gets the retry and send commands. One that fails gets an error
    // alert with a 3000 ms timeout.
    if (SmsCardForm.isNumeric(phone)) {
      resultAlert = new Alert(GreetingCards.language.getString(21), null,
          null, AlertType.CONFIRMATION);
      resultAlert.setString(GreetingCards.language.getString(19));
      resultAlert.addCommand(retryCommand);
      resultAlert.addCommand(sendCommand);

      resultAlert.setCommandListener(this);
    }
    else {
      resultAlert = new Alert(GreetingCards.language.getString(15), null,
          null, AlertType.ERROR);

      resultAlert.setString(GreetingCards.language.getString(23));

      resultAlert.setTimeout(3000);
    }
    GreetingCards.display.setCurrent(resultAlert);

  }

  /**
   * Empty input returns false. One leading '+' is skipped and every remaining character must be a
   * digit, so "+201234" passes and "12-34" fails.
   */
  private static boolean isNumeric(String s) {
    char[] ca = s.toCharArray();
    int offset = 0;
    if (ca.length == 0) {
      return false;
    }
    if (ca[0] == '+') {
      offset = 1;
    }
    for (int i = offset; i < ca.length; i++) {
      if (!Character.isDigit(ca[i])) {
        return false;
      }
    }
    return true;
  }

  public final void sendMessage(String destinationPhoneNumber, String path) {
    // Builds the bytes on the calling thread, then passes them with the number to a new
    // SmsDataSender and calls its start method.
    byte[] sms = buildMessageBytes(path);
    SmsDataSender ds = new SmsDataSender(destinationPhoneNumber, sms);
    ds.start();
  }
}
