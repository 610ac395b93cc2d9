// Stand-in for Google AdMob's SDK class AdView (no vendor code), for the app's tests and start.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import adstub.Placeholder;

/** A banner the app finds in its layout; it shows the placeholder and nothing else. */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Placeholder.of(this, "AdMob ad", 0xFF388E3C);
    }
}
