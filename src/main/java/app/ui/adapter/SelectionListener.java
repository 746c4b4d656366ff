package app.ui.adapter;

import android.view.View;

/**
 * Told when an adapter's item is picked, added or removed.
 */
public interface SelectionListener<T> {
    void onItemClick(View view, T item);
}
