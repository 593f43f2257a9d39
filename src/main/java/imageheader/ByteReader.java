package imageheader;

/** Reads an image header byte by byte. */
public interface ByteReader {
  /**
   * Throws rather than returning a sentinel when no byte remains.
   */
  short readByte() throws EndOfDataException;

  int readUnsignedShort() throws EndOfDataException;

  /** Up to length bytes into bytes; the count read, or -1 when none. */
  int read(byte[] bytes, int length);

  long skip(long n);
}
