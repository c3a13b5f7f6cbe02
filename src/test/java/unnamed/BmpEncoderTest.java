package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The BMP that Save writes: headers, then the rows bottom-up as padded BGR. */
public class BmpEncoderTest {
	@Test
	public void rowsAreWrittenBottomUpEachFromItsFirstPixel() throws Exception {
		Phone.start();
		// The top row is 010203, 040506 and the bottom row 070809, 0a0b0c. So the data opens with
		// 9, 8, 7: bottom row first, blue byte first.
		int[] argb = { 0xff010203, 0xff040506, 0xff070809, 0xff0a0b0c };
		Image image = Image.createRGBImage(argb, 2, 2, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new BmpEncoder().encode(image, 2, 2, out);
		byte[] bmp = out.toByteArray();
		// 2 pixels of 3 bytes make 6, padded to 8 a row; 54 header bytes come first
		assertArrayEquals(new byte[] { 9, 8, 7, 12, 11, 10, 0, 0, 3, 2, 1, 6, 5, 4, 0, 0 },
				Arrays.copyOfRange(bmp, 54, bmp.length));
	}
}
