package unnamed;

import java.util.TimerTask;

/**
 * One-shot task that starts the cards screen from the splash screen when the timer fires.
 */
public final class SplashTimerTask extends TimerTask {
  private final SplashCanvas splash;

  public SplashTimerTask(SplashCanvas splash) {
    this.splash = splash;
  }

  public final void run() {
    SplashCanvas.startCardsFrom(splash);
  }
}
