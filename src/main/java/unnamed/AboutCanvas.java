/*
 * Shows a full-screen about image that depends on the selected language, and returns to the screen
 * it was opened from when key code -7 is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GreetingCards;

public final class AboutCanvas extends Canvas {
  public Image aboutImage;
  public Displayable previousScreen;

  public AboutCanvas(Displayable previous) {
    setFullScreenMode(true);
    this.previousScreen = previous;
    try {
      // Language 0 loads the "-ar" image; any other value loads the "-en" one.
      if (LanguageStore.selectedLanguage == 0) {
        aboutImage = Image.createImage("/about-240-ar.png");
      }
      else {
        aboutImage = Image.createImage("/about-240-en.png");
      }
    }
    catch (Exception e) {
      // If loading fails, aboutImage stays null.
      e.printStackTrace();
    }
  }

  public final void paint(Graphics g) {
    g.drawImage(aboutImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public final void keyPressed(int keyCode) {
    // device soft key code
    if (keyCode == -7) {
      GreetingCards.display.setCurrent(previousScreen);
    }
  }
}
