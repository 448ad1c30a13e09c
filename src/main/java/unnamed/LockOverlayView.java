/*
 * An image view that draws the ants drawable stretched to fill its bounds. Every instance adds
 * itself to one static list, so hide can later take all of them off their windows at once,
 * whichever code added them.
 */
package unnamed;

import android.content.Context;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telsalor.labs.Antsonscreenfunnyjoke.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ants that MyAppLockService lays over the screen, stretched across the overlay's whole width.
 */
public class LockOverlayView extends ImageView {

    /**
     * Gains an entry for every overlay constructed and is emptied only by hide.
     */
    private static final List<LockOverlayView> overlays = new ArrayList<>();

    public LockOverlayView(Context context) {
        super(context);
        setImageResource(R.drawable.ants);
        // FIT_XY ignores the drawable's aspect ratio, so the ants fill whatever size the window
        // gives the view.
        setScaleType(ScaleType.FIT_XY);
        overlays.add(this);
    }

    /**
     * Takes every overlay that is showing off the window; with none showing it does nothing.
     */
    public static void hide() {
        for (LockOverlayView overlay : overlays) {
            // Skips overlays that were built but never added, since the window manager can only
            // remove views it holds.
            if (overlay.getParent() != null) {
                ((WindowManager) overlay.getContext().getSystemService(Context.WINDOW_SERVICE))
                        .removeView(overlay);
            }
        }
        // Clearing after the loop lets a second hide, such as one on service destroy after a stop,
        // find nothing to remove.
        overlays.clear();
    }
}
