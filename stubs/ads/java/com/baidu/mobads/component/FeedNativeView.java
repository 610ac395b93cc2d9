// Stand-in for Baidu's ad SDK class FeedNativeView (no vendor code), for the app's tests and start.
package com.baidu.mobads.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.XAdNativeResponse;

import adstub.Placeholder;

/** setAdData shows the placeholder inside this view. */
public class FeedNativeView extends FrameLayout {
    public FeedNativeView(Context context) {
        super(context);
    }

    public void setAdData(XAdNativeResponse response) {
        TextView view = Placeholder.of(new TextView(getContext()), "Baidu ad", 0xFF7B1FA2);
        removeAllViews();
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
