package localization;

import android.content.Context;
import java.util.Locale;

/** The app's resources, looked up in a given locale. */
public class LocaleResources {
  public final Context context;

  public LocaleResources(Context context) {
    this.context = context;
  }

  /** A language tag such as "fr", "pt-BR" or "zh_Hant_TW" as a locale. */
  public static Locale toLocale(String tag) {
    // forLanguageTag expects hyphens, so "zh_Hant_TW" becomes "zh-Hant-TW" first. A null tag
    // throws NullPointerException.
    return Locale.forLanguageTag(tag.replace('_', '-'));
  }
}
