package com.bytedance.sdk.shortplay.detail;

/** One page of the detail list: 1 = episode, 2 = native ad. */
public interface ListItem {
    int getViewType();
}
