// Shared by the ad SDK stand-ins (no vendor code): the plain block that stands for an ad.
package adstub;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class Placeholder {

    private Placeholder() {
    }

    /** Styles the view as a solid block of the given colour with a white word on it. */
    public static <T extends TextView> T of(T view, String word, int colour) {
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
