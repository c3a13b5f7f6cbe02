package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GreetingCards;

public final class SplashCanvas extends Canvas {
  private Image splashImage;
  public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  public boolean awaitingStart = true;
  private Timer timer;

  /**
   * The Timer is created here but only scheduled once the canvas is shown.
   */
  public SplashCanvas() {
    System.out.println("width=" + getWidth());
    System.out.println("h=" + getHeight());
    setFullScreenMode(true);
    timer = new Timer();
  }

  private void loadSplashImage() {
    try {
      this.splashImage = Image.createImage("/rgc_splash_240.png");
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The splash image is loaded on a size change, not in the constructor; paint draws it only once
   * it is loaded, and not after startCards has let it go.
   */
  public final void sizeChanged(int w, int h) {
    loadSplashImage();
    repaint();
  }

  public final void paint(Graphics g) {
    g.setFont(font);
    if (splashImage != null) g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public static CardsCanvas cardsCanvas;

  /**
   * Reached from a key, a pointer press or the 2 second timer, so it can run more than once, one
   * call at a time; each call builds a new CardsCanvas and refreshes festivals.
   */
  private synchronized void startCards() {
    cardsCanvas = new CardsCanvas(0, 1);
    this.splashImage = null;
    cardsCanvas.refreshFestivals();
    // The awaitingStart flag makes the timer cancel and the alarm setup happen only on the first
    // call.
    if (awaitingStart) {
      timer.cancel();

      GreetingCards.alarmManager = new AlarmManager();
      GreetingCards.alarmManager.scheduleFirstAlarm();
      awaitingStart = false;
    }
    // After this, a later showNotify schedules nothing.
    timer = null;
  }

  public static void startCardsFrom(SplashCanvas splash) {
    splash.startCards();
  }

  public final void keyPressed(int keyCode) {
    startCards();
  }

  public final void showNotify() {
    // Starts the cards screen automatically 2000 ms after the splash becomes visible, unless it has started.
    if (timer != null) timer.schedule(new SplashTimerTask(this), 2000L);
  }

  public final void pointerPressed(int x, int y) {
    startCards();
  }

}
