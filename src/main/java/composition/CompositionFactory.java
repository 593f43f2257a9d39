package composition;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.json.JSONException;
import org.json.JSONObject;

/** Parses animation files: a JSON document, or a zip archive holding one. Streams are closed. */
public final class CompositionFactory {
  private CompositionFactory() {}

  /** The cache key names the source for error messages; null for an uncached stream. */
  public static CompositionResult fromJsonStream(InputStream stream, String cacheKey) {
    // Try-with-resources closes the stream on every path, even when reading or parsing fails.
    try (InputStream in = stream) {
      return parse(in, cacheKey);
    } catch (IOException e) {
      return new CompositionResult(null, e);
    }
  }

  /** Parses the archive's first JSON entry other than its manifest. */
  public static CompositionResult fromZipStream(Context context, ZipInputStream stream, String cacheKey) {
    try (ZipInputStream in = stream) {
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        String name = entry.getName();
        // Skips the manifest and any entry under __MACOSX, which may also end in .json.
        if (name.endsWith(".json") && !name.endsWith("manifest.json") && !name.contains("__MACOSX")) {
          // The zip stream now yields only this entry's bytes, so parse stops at the entry's end.
          return parse(in, cacheKey);
        }
      }
      // Also reached for an empty archive.
      return new CompositionResult(null, new IllegalArgumentException("No animation in the archive " + cacheKey));
    } catch (IOException e) {
      return new CompositionResult(null, e);
    }
  }

  private static CompositionResult parse(InputStream in, String cacheKey) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    // Reads to the end in 8 KB chunks, and the whole document is held in memory.
    for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
    try {
      // Decoded as UTF-8 whatever the platform charset. Bad JSON yields a result holding the
      // exception rather than throwing.
      return new CompositionResult(new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)), null);
    } catch (JSONException e) {
      return new CompositionResult(null, new IllegalArgumentException("Unable to parse animation " + cacheKey, e));
    }
  }
}
