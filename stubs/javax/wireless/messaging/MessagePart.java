/*
 * Stand-in for the Wireless Messaging API (JSR 205): one part of an MMS, its content read whole
 * from the given stream.
 */
package javax.wireless.messaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MessagePart {
	private final byte[] content;
	private final String mimeType;
	private final String contentId;

	/**
	 * Location and encoding are dropped; JSR 205 keeps both.
	 */
	public MessagePart(InputStream is, String mimeType, String contentId, String contentLocation, String encoding)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = is.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		this.content = out.toByteArray();
		this.mimeType = mimeType;
		this.contentId = contentId;
	}

	public byte[] getContent() {
		return content;
	}

	public String getMIMEType() {
		return mimeType;
	}

	public String getContentID() {
		return contentId;
	}
}
