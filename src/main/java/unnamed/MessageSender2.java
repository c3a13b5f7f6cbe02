/*
 * Sends one image path to one address through a MessageSender, using the MIDlet taken from
 * GreetingCards.instance when this object is built. A SecurityException while creating or starting
 * the sender becomes a language-specific access alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import main.GreetingCards;

public final class MessageSender2 {

    public GreetingCards app;
    /**
     * Holds the most recent sender; each sendMessage call replaces it.
     */
    public MessageSender sender;

    //constructor
    public MessageSender2() {
        this.app = GreetingCards.instance;
    }

    private void showAccessError(){
        Alert ErrorAlert;
        ErrorAlert = new Alert(GreetingCards.language.getString(15), "", null, AlertType.ERROR);
        switch (LanguageStore.selectedLanguage) {
            case 0: // Arabic
            {
                ErrorAlert.setString("تم ضبط الوصول الى التطبيق فى وضع غير متاح");
                break;
            }
            case 1: // English
            {
                ErrorAlert.setString("Sending message failed, please check your credit , network settings or application access set to not allowed");
                break;
            }
            case 2: // French
            {
                ErrorAlert.setString("Application d'acce\'s est d\'efinie comme non antoris\'e");
                break;
            }
            
        }
        ErrorAlert.setTimeout(Alert.FOREVER);
        if (GreetingCards.display.getCurrent() instanceof Alert) {//don't show error again
            return;
        }
        // Sets the alert with no return screen, so after dismissal MIDP goes back to the screen
        // that was current before it.
        Display.getDisplay(this.app).setCurrent(ErrorAlert);
    }
    public final void sendMessage(String imagePath, String address) {

        try {
            sender = new MessageSender(imagePath, address, app,false);
            sender.start();
        } catch (SecurityException se) {
            //write alert to the user
            showAccessError();
        }
    }
}
