package unnamed;

import java.util.Date;

/**
 * 
 * Encapsulates the various attribute of a single greeting card
 *  
 */
public final class Greeting {
	/**
	 * Plain data holder; every field is public and set directly.
	 */
	public String title;

	public String text;

	public String sender;

	public Date date;

	public boolean selected = true;

	
}
