package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads a card image from a resource when the card's own picture is missing.
 */
public final class ImageLoader {
	/** separator between the image set's folder and the card's file name */
	public static String folder = "/";

	/**
	 * Returns the image read from the named resource, or null when there is no such resource or
	 * it cannot be decoded.
	 */
	public final Image loadImage(String name) {
		// getResourceAsStream gives null for a missing resource, which would otherwise reach
		// createImage.
		InputStream is = getClass().getResourceAsStream(name);
		if (is == null) {
			return null;
		}
		try {
			return Image.createImage(is);
		} catch (IOException e) {
			// An undecodable resource gives null too, so callers have one case to handle.
			e.printStackTrace();
			return null;
		}
	}
}
