package de.welsabex.onair.phonegap.testing;

import androidx.recyclerview.widget.RecyclerView;

import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

/** Reads and taps the rows of the app's lists (tollo BindableViewHolderAdapter). */
public final class Rows {
    private Rows() {
    }

    /** The list's models, once it has any (waits for the load). */
    public static List<DefaultBindableModel> of(RecyclerView list) {
        AppTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        BindableViewHolderAdapter<?> adapter = (BindableViewHolderAdapter<?>) list.getAdapter();
        List<DefaultBindableModel> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add((DefaultBindableModel) adapter.getItem(i));
        }
        return rows;
    }

    /** Index of the first row with that title, -1 if none. */
    public static int indexOf(List<DefaultBindableModel> rows, String title) {
        for (int i = 0; i < rows.size(); i++) {
            if (title.equals(rows.get(i).getTitle())) return i;
        }
        return -1;
    }

    /** Taps the view the list shows at that position, as the user does. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppTest.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Ids of the airing rows. */
    public static List<Long> airingIds(List<DefaultBindableModel> rows) {
        List<Long> ids = new ArrayList<>();
        for (DefaultBindableModel row : rows) {
            if (row instanceof DefaultBindableModel.AiringBindableModel) ids.add(((DefaultBindableModel.AiringBindableModel) row).getId());
        }
        return ids;
    }
}
