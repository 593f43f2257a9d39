// Stand-in for androidx RecyclerView: a pager that shows one full-size page at a time.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends FrameLayout {
  public static final int NO_POSITION = -1;
  private final SparseArray<ViewHolder> pool = new SparseArray<>();
  private final int slop;
  private Adapter adapter;
  private ViewHolder shown;
  private RecyclerListener recyclerListener;
  private OnFlingListener flingListener;
  private float downY;

  public RecyclerView(Context context) {
    super(context);
    slop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setAdapter(Adapter adapter) {
    this.adapter = adapter;
    adapter.recyclerView = this;
  }

  public void setRecyclerListener(RecyclerListener listener) {
    recyclerListener = listener;
  }

  /** Told of a vertical swipe; velocityY > 0 asks for the next page. */
  public void setOnFlingListener(OnFlingListener listener) {
    flingListener = listener;
  }

  /** Recycles the page shown and shows the one at position. */
  @SuppressWarnings("unchecked")
  public void scrollToPosition(int position) {
    // Detaches the old page and binds the new one at once, keeping a single page attached, unlike
    // RecyclerView, which applies the scroll on its next layout pass.
    if (position < 0 || position >= adapter.getItemCount()) return;
    if (shown != null) {
      if (recyclerListener != null) recyclerListener.onViewRecycled(shown);
      shown.position = NO_POSITION;
      removeView(shown.itemView);
      pool.put(shown.viewType, shown);
    }
    int type = adapter.getItemViewType(position);
    ViewHolder holder = pool.get(type);
    pool.remove(type);
    if (holder == null) {
      holder = adapter.onCreateViewHolder(this, type);
      holder.viewType = type;
    }
    shown = holder;
    holder.position = position;
    addView(holder.itemView);
    adapter.onBindViewHolder(holder, position, Collections.emptyList());
  }

  public ViewHolder findViewHolderForAdapterPosition(int position) {
    return shown != null && shown.position == position ? shown : null;
  }

  @SuppressWarnings("unchecked")
  void rebind(int position, Object payload) {
    ViewHolder holder = findViewHolderForAdapterPosition(position);
    if (holder != null) {
      adapter.onBindViewHolder(holder, position,
          payload == null ? Collections.emptyList() : Collections.singletonList(payload));
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
    return event.getActionMasked() == MotionEvent.ACTION_MOVE
        && Math.abs(event.getY() - downY) > slop;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int dy = (int) (downY - event.getY());
    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > slop
        && flingListener != null) {
      // Passes the drag distance in pixels as velocityY, where RecyclerView passes a fling
      // velocity in pixels per second.
      flingListener.onFling(0, dy);
    }
    return true;
  }

  public interface RecyclerListener {
    void onViewRecycled(ViewHolder holder);
  }

  public abstract static class OnFlingListener {
    public abstract boolean onFling(int velocityX, int velocityY);
  }

  public abstract static class ViewHolder {
    public final View itemView;
    int position = NO_POSITION;
    int viewType;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
    }

    public final int getAdapterPosition() {
      return position;
    }
  }

  public abstract static class Adapter<VH extends ViewHolder> {
    RecyclerView recyclerView;

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
      onBindViewHolder(holder, position);
    }

    public abstract int getItemCount();

    public int getItemViewType(int position) {
      return 0;
    }

    public final void notifyItemChanged(int position) {
      notifyItemChanged(position, null);
    }

    /** Rebinds the page at position if it is shown. */
    public final void notifyItemChanged(int position, Object payload) {
      // Rebinds at once, where RecyclerView defers the rebind to its next layout pass.
      if (recyclerView != null) recyclerView.rebind(position, payload);
    }
  }
}
