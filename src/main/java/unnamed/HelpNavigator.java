/*
 * Routes the help, about and exit-confirmation screens. showHelp builds a CardTextScreen over a
 * language-specific help path and shows it, and showAbout opens an AboutCanvas. showConfirm stores
 * the current screen in previousScreen and shows an alert whose OK command ends the app and whose
 * cancel command returns to that stored screen. commandAction relies on that stored screen, so
 * showConfirm must run before the alert's commands can fire.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.GreetingCards;

public final class HelpNavigator implements CommandListener {
  public Command okCommand;
  public Command backCommand;
  public Displayable previousScreen = null;
  public CardTextScreen helpScreen;

  /**
   * Commands are matched by identity against the latest pair that buildConfirmAlert created.
   */
  public final void commandAction(Command c, Displayable s) {
    if (c == okCommand) {
      GreetingCards.instance.destroyApp(true);
      GreetingCards.instance.notifyDestroyed();
      return;
    }
    else if (c == backCommand) {
      GreetingCards.display.setCurrent(previousScreen);
      // Cleared so a later back does not return to a stale screen.
      previousScreen = null;
    }
  }

  private Displayable buildConfirmAlert() {
    Alert alert = new Alert(GreetingCards.language.getString(3), GreetingCards.language.getString(13), null, AlertType.CONFIRMATION);
    // Alert.FOREVER keeps the alert up until one of its two commands is chosen.
    alert.setTimeout(Alert.FOREVER);
    alert.setCommandListener(this);
    okCommand = new Command(GreetingCards.language.getString(1), Command.OK, 1);
    backCommand = new Command(GreetingCards.language.getString(2), Command.CANCEL, 1);
    alert.addCommand(okCommand);
    alert.addCommand(backCommand);
    return alert;
  }

  public final void showHelp(String helpFile, Displayable parent) {
    helpScreen = null;
    // For example, showHelp("Main", p) with language 1 loads "/Help/En/Main_En". A language
    // outside 0 to 2 leaves helpScreen null.
    switch (LanguageStore.selectedLanguage) {
      case 0: // Arabic
        // Arabic passes 1 as the first argument; English and French pass 0.
        helpScreen = new CardTextScreen(1, parent);
        helpFile = "/Help/Ar/" + helpFile + "_Ar";
        helpScreen.setText(helpFile);
        break;
      case 1: // English
        helpScreen = new CardTextScreen(0, parent);
        helpFile = "/Help/En/" + helpFile + "_En";
        helpScreen.setText(helpFile);
        break;
      case 2: // French
        helpScreen = new CardTextScreen(0, parent);
        helpFile = "/Help/Fr/" + helpFile + "_Fr";
        helpScreen.setText(helpFile);
        break;
    }
    GreetingCards.display.setCurrent(helpScreen);
  }

  public static void showAbout(Displayable parent) {
    GreetingCards.display.setCurrent(new AboutCanvas(parent));
  }

  public final void showConfirm(Displayable currentScreen) {
    this.previousScreen = currentScreen;
    Displayable screen = buildConfirmAlert();
    GreetingCards.display.setCurrent(screen);
  }
}
