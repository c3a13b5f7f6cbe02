/*
 * Plain mutable holder for one card's index, three texts, an image and an optional stream.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class CardTemplate {

	public int index;

	public String name;

	public String category;

	public String description;

	public Image image;

	public InputStream dataStream = null;

	
}
