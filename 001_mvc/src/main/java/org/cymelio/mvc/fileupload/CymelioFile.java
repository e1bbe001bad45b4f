/*
 * Carries one uploaded file's name, content type, byte size and an input stream over its bytes.
 * The tests read the stream through to its end, so a size of 3 matches content "AAA".
 */
package org.cymelio.mvc.fileupload;

import java.io.InputStream;

public class CymelioFile {
	private String filename;
	private String type;
	private long size;
	private InputStream inputStream;

	public CymelioFile(String filename, String type, long size, InputStream inputStream) {
		this.filename = filename;
		this.type = type;
		this.size = size;
		this.inputStream = inputStream;
	}

	public String getFilename() {
		return filename;
	}

	public String getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
