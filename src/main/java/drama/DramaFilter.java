package drama;

import app.bridge.MultiRoleAdapter;
import app.cache.ops.ResultCallback;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.feed.ShortPlaySdk;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import localization.LocaleResources;

/** The app's language and the plays already sent to the Dart side. */
public final class DramaFilter {
  public static String currentLocale = Locale.getDefault().toLanguageTag();
  /**
   * Keyed by play id; a later list with the same id replaces the stored play.
   */
  public static final Map<Long, ShortPlay> shortPlayCache = new ConcurrentHashMap<>();

  private DramaFilter() {}

  /** The lists return plays in the language of the locale. */
  public static void applyLanguage(String locale) {
    // Only the locale's language is sent, not its region.
    PSSDK.setContentLanguages(
        Collections.singletonList(LocaleResources.toLocale(locale).getLanguage()));
  }

  /** The app's string resource of that name, in the current locale. */
  public static void fetchLocalizedText(String key, ResultCallback callback) {
    // A new adapter is made on every call, so it reads the app context as it is now.
    MultiRoleAdapter strings =
        new MultiRoleAdapter(0, new LocaleResources(ShortPlaySdk.getAppContext()));
    // The callback gets the key back together with the text, on the caller's thread.
    callback.onResult(key, strings.getLocalizedString(key, currentLocale));
  }
}
