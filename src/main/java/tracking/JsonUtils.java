package tracking;

import android.text.TextUtils;
import java.util.Map;
import org.json.JSONObject;

/** JSON and string helpers of the tracker. */
public final class JsonUtils {
  private JsonUtils() {}

  /** Equal strings, with null and empty counting as the same. */
  public static boolean sameString(String a, String b) {
    // null and "" count as equal; any other string equals only an equal string.
    return TextUtils.isEmpty(a) ? TextUtils.isEmpty(b) : a.equals(b);
  }

  public static JSONObject toJson(Map<String, ?> map) {
    return new JSONObject(map);
  }
}
