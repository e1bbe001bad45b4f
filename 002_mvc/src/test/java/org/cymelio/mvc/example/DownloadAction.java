/*
 * The servlet test's example action for downloads: it returns "file" and supplies the file name
 * and a byte stream over the `text` parameter, both of which the test expects in the response.
 */
package org.cymelio.mvc.example;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class DownloadAction {
  private String fileName;

  private String text;

  public String download() {
    return "file";
  }

  /**
   * Each call makes a new stream over the text's utf-8 bytes. A null `text` throws
   * `NullPointerException`.
   */
  public InputStream getInputStream() throws UnsupportedEncodingException {
    return new ByteArrayInputStream(text.getBytes("utf-8"));
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setText(String text) {
    this.text = text;
  }
}
