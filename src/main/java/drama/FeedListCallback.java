/*
 * The base listener for play lists. Each loaded play is cached by id in DramaFilter.shortPlayCache
 * and turned into a map of seven fields, and the list goes to the channel result on the main
 * thread. The list subclasses add nothing to it, and the category callback reuses its handler and
 * fail.
 */
package drama;

import android.os.Handler;
import android.os.Looper;
import channel.CallResult;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Replies to a list request with the plays as maps, and keeps them for openDramaPlayer. */
public class FeedListCallback implements PSSDK.FeedListResultListener {
  static final Handler MAIN = new Handler(Looper.getMainLooper());
  private final CallResult result;

  public FeedListCallback(CallResult result) {
    this.result = result;
  }

  @Override
  public void onSuccess(PSSDK.FeedListLoadResult<ShortPlay> page) {
    List<Map<String, Object>> plays = new ArrayList<>();
    for (ShortPlay play : page.dataList) {
      // A play whose id is already cached replaces the older entry.
      DramaFilter.shortPlayCache.put(play.id, play);
      Map<String, Object> map = new HashMap<>();
      map.put("shortplay_id", play.id);
      map.put("title", play.title);
      map.put("total", play.total);
      map.put("progress_state", play.progressState);
      map.put("desc", play.desc);
      map.put("cover_image", play.coverImage);
      map.put("language", play.language);
      plays.add(map);
    }
    MAIN.post(() -> result.success(plays));
  }

  @Override
  public void onFail(PSSDK.ErrorInfo error) {
    fail(result, error);
  }

  static void fail(CallResult result, PSSDK.ErrorInfo error) {
    // The error code is sent as text, so code 404 becomes the string "404". The message follows
    // it, and the details argument is null.
    MAIN.post(() -> result.error(String.valueOf(error.code), error.msg, null));
  }
}
