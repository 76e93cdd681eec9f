/*
 * Checks the conduit-selection screen. A kind spinner picks a rule table, a size spinner lists
 * that table's wire sizes, and a list view shows the conduit size for each wire count. All three
 * are backed by database cursors, so the helpers read named columns from the current row.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;

public class PipeSelectionTest extends AppTestBase {
    private Spinner kinds;
    private Spinner sizes;
    private ListView list;

    @Before
    public void openScreen() {
        launch(true);
        open(R.id.nav_pipe_selection);
        kinds = view(R.id.fragment_pipe_selection_sp0_1);
        sizes = view(R.id.fragment_pipe_selection_sp0_2);
        list = view(R.id.fragment_pipe_selection_list_view);
    }

    private String row(int position) {
        // The adapter's positions count header views, so they are skipped to make row(0) the first
        // data row.
        Cursor row = (Cursor) list.getAdapter().getItem(position + list.getHeaderViewsCount());
        return row.getString(row.getColumnIndex("title3")) + "|" + row.getString(row.getColumnIndex("title4"))
                + "|" + row.getString(row.getColumnIndex("title5"));
    }

    private static String label(Spinner spinner, String column) {
        Cursor item = (Cursor) spinner.getSelectedItem();
        return item.getString(item.getColumnIndex(column));
    }

    @Test
    public void aKindShowsItsTableAndSizesAndASizeListsItsConduits() {
        assertEquals(3, kinds.getCount());
        // A fresh screen starts on kind 0 with its table and first size already loaded.
        assertEquals("(厚)金屬導線管", label(kinds, "title2"));
        assertEquals("內規 表222-1", text(R.id.fragment_pipe_selection_txtV1));
        assertEquals(10, sizes.getCount());
        assertEquals("2.0mm", label(sizes, "title1"));
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("2.0mm|1 條|16mm", row(0));
        assertEquals("2.0mm|10 條|22mm", row(9));
        // The list refresh ends with this toast.
        assertEquals("清單更新完成", toast());
    }

    @Test
    public void changingKindAndSizeRefreshesTheList() {
        // Picking kind 2 swaps both the table label and the sizes spinner.
        select(kinds, 2);
        assertEquals(" PVC導線管", label(kinds, "title2"));
        assertEquals("內規 表244-1", text(R.id.fragment_pipe_selection_txtV1));
        select(sizes, 5);
        assertEquals("38mm²", label(sizes, "title1"));
        assertEquals("38mm²|1 條|16mm", row(0));
        assertEquals("38mm²|3 條|35mm", row(2));
        // Going back to kind 1 starts its list at its first size again, 2.0mm, instead of keeping
        // the size picked before.
        select(kinds, 1);
        assertEquals("內規 表222-2", text(R.id.fragment_pipe_selection_txtV1));
        assertEquals("2.0mm|1 條|19mm", row(0));
    }
}
