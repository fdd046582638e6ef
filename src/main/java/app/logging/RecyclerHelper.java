/*
 * A one-shot pre-draw hook that gives only the rows attached at that moment a 600 ms fade; rows
 * bound later are not touched.
 */
package app.logging;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fades in the rows shown at the first pre-draw, each 50 ms after the one before.
 */
public final class RecyclerHelper {
    public static final RecyclerHelper instance = new RecyclerHelper();

    public void setup(RecyclerView recyclerView) {
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes this run once; otherwise every frame would reset the
                // rows to transparent and restart their fades.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View v = recyclerView.getChildAt(i);
                    v.setAlpha(0.0f);
                    // Row index 3 waits 150 ms and is fully visible at 750 ms.
                    v.animate().alpha(1.0f).setDuration(600).setStartDelay(i * 50).start();
                }
                return true;
            }
        });
    }
}
