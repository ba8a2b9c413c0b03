package app.util2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IoUtils {
  /**
   * Closes 'closeable', printing any IOException. Does nothing
   * if 'closeable' is null.
   */
  /**
   * Closes the stream; true when it was there and closed without error.
   */
  public static boolean close(Closeable closeable) {
    if (closeable == null) {
      return false;
    }
    try {
      closeable.close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * Reads characters from 'in' and writes them to 'out' until 'in' has been
   * exhausted.
   * If {@code bufSize} is -1 a default buffer size will be used.
   */
  public static void copy(Reader in, Writer out, int bufSize) throws IOException {
    // A value of -1 selects 4096 chars; any other value is used as the buffer length.
    char[] buf = new char[bufSize == -1 ? 4096 : bufSize];
    int count;
    // Only -1 marks the end of input. Neither stream is closed here, so the caller keeps ownership
    // of both.
    while ((count = in.read(buf)) >= 0) {
      out.write(buf, 0, count);
    }
  }

  /**
   * Returns the contents of 'in' as a string, using the default character set.
   *
   * @param in the stream to read
   */
  public static String readString(InputStream in) throws IOException {
    // No charset means the platform default, which is UTF-8 on Android.
    return readString(in, null, -1);
  }
  /**
   * Returns the contents of 'in' as a string, using the given character set.
   *
   * @param in the stream to read
   * @param charset the name of a registered {@link
   *     java.nio.charset.Charset charset} such as {@code "UTF-8"}, or null for the default
   *     character set
   */
  public static String readString(InputStream in, String charset, int bufSize) throws IOException {
    InputStreamReader inR;
    if (charset == null) {
      inR = new InputStreamReader(in);
    }else {
      inR = new InputStreamReader(in, charset);
    }
    return readString(inR, bufSize);
  }

  /**
   * Returns the contents of 'r' as a string.
   */
  public static String readString(Reader r, int bufSize) throws IOException {
    StringWriter w = new StringWriter();
    copy(r, w, bufSize);
    return w.toString();
  }

}
