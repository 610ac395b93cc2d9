// Stand-in for Google AdMob's SDK class AdView (no vendor code), for the app's tests and start.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A banner the app finds in its layout; it shows the placeholder and nothing else. */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("AdMob ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF388E3C);
        setGravity(Gravity.CENTER);
    }
}
