/*
 * Turns a loaded category page into a list of maps with id, name and count, and replies on the
 * main thread. Failures go through FeedListCallback.fail, which posts the error code as a string.
 */
package drama;

import channel.CallResult;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Replies with the categories as maps. */
public class CategoryListCallback implements PSSDK.CategoryListResultListener {
  private final CallResult result;

  public CategoryListCallback(CallResult result) {
    this.result = result;
  }

  @Override
  public void onSuccess(PSSDK.FeedListLoadResult<ShortPlay.ShortPlayCategory> page) {
    List<Map<String, Object>> categories = new ArrayList<>();
    for (ShortPlay.ShortPlayCategory category : page.dataList) {
      Map<String, Object> map = new HashMap<>();
      map.put("id", category.id);
      map.put("name", category.name);
      map.put("count", category.count);
      categories.add(map);
    }
    // Posting through the shared main-thread handler runs the reply on the main thread, whatever
    // thread delivered the page.
    FeedListCallback.MAIN.post(() -> result.success(categories));
  }

  @Override
  public void onFail(PSSDK.ErrorInfo error) {
    FeedListCallback.fail(result, error);
  }
}
