/*
 * Checks ArabicShaper.shape against fixed expected outputs. It also runs the shaper from two
 * threads at once and compares every result with one taken before the second thread starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/** The shaping of the Arabic help text: the lam-alef ligature, and calls from two threads. */
public class ArabicShaperTest {
	@Test
	public void lamAlefStaysJoinedAfterAVowelledLetterOrATatweel() {
		// Two input characters give one output character here. In each case below, the last two
		// inputs likewise give a single character, whatever comes before them.
		assertEquals("\uFEFB", ArabicShaper.shape("\u0644\u0627"));
		assertEquals("\uFE91\uFEFC", ArabicShaper.shape("\u0628\u0644\u0627"));
		assertEquals("\uFE91\u064E\uFEFC", ArabicShaper.shape("\u0628\u064E\u0644\u0627"));
		assertEquals("\u0640\uFEFC", ArabicShaper.shape("\u0640\u0644\u0627"));
		assertEquals("\uFEA9\uFEFB", ArabicShaper.shape("\u062F\u0644\u0627"));
	}

	@Test
	public void shapingFromTwoThreadsAtOnceGivesEachItsOwnText() throws Exception {
		final String text = "\u0628\u0633\u0645 \u0627\u0644\u0644\u0647 \u0627\u0644\u0631\u062D\u0645\u0646";
		final String expected = ArabicShaper.shape(text);
		final AtomicBoolean mixed = new AtomicBoolean();
		Runnable shaping = new Runnable() {
			public void run() {
				// The loop stops early once either thread has seen a differing result.
				for (int i = 0; i < 5000 && !mixed.get(); i++) {
					if (!ArabicShaper.shape(text).equals(expected)) {
						mixed.set(true);
					}
				}
			}
		};
		Thread other = new Thread(shaping);
		other.start();
		// The test thread shapes alongside the started one, so the two run at the same time.
		shaping.run();
		other.join();
		assertFalse(mixed.get());
	}
}
