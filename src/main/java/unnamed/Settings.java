package unnamed;

/**
 * Application settings read by the screens.
 */
public final class Settings {
	/**
	 * How help files are read by CardTextScreen: 3 means lines of two-byte characters, any other
	 * value means readUTF entries, which is how the shipped help files are written.
	 */
	public static int fileFormat = 0;
}
