/*
 * Thin entry point that hands a RecyclerView to RecyclerHelper's shared instance for the one-time
 * fade-in.
 */
package common;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.RecyclerHelper;

public final class RecyclerTracker {
    public static final RecyclerTracker instance = new RecyclerTracker();

    public void track(RecyclerView recyclerView) {
        RecyclerHelper.instance.setup(recyclerView);
    }
}
