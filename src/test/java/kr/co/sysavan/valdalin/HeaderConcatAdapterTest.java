/*
 * Checks how HeaderConcatAdapter flattens titled sections into one list. Each section adds a
 * header row followed by its item rows. Header rows have the header view type and are disabled,
 * and a position past the end answers -1 and a null view. items builds ArrayAdapters over strings,
 * and text reads the label of a returned row.
 */
package kr.co.sysavan.valdalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderConcatAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ArrayAdapter<Object> items(String... names) {
        // Copies into an ArrayList because Arrays.asList is fixed-size, and ArrayAdapter's add or
        // remove would throw on it.
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(names)));
    }

    private String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void sectionsAreFlattenedAsHeaderThenItems() {
        HeaderConcatAdapter adapter = new HeaderConcatAdapter(context);
        // An empty header adapter adds no rows, so position 0 is the first section header.
        adapter.setHeaderAdapter(items());
        adapter.addSection("Songs", items("a", "b"));
        adapter.addSection("Stories", items("c", "d", "e"));
        FrameLayout parent = new FrameLayout(context);

        // 7 = (1 header + 2 items) + (1 header + 3 items). Positions: 0 Songs, 1 a, 2 b, 3
        // Stories, 4 c, 5 d, 6 e.
        assertEquals(7, adapter.getCount());
        assertEquals(HeaderConcatAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(HeaderConcatAdapter.VIEW_TYPE_ITEM, adapter.getItemViewType(2));
        assertEquals(HeaderConcatAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(3));
        // Position 7 is one past the last row, so the type is -1, and getView below returns null.
        assertEquals(-1, adapter.getItemViewType(7));
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(4));
        assertEquals("Songs", text(adapter.getView(0, null, parent)));
        assertEquals("b", text(adapter.getView(2, null, parent)));
        assertEquals("Stories", text(adapter.getView(3, null, parent)));
        assertEquals("e", text(adapter.getView(6, null, parent)));
        assertNull(adapter.getView(7, null, parent));
    }
}
