/*
 * Checks PhysicalProductActivity for both product titles. The activity shows
 * AppSession.categoryTitle as the page name and lists three products. A row opens WebsiteActivity
 * with the product's address. open() sets the title before building the activity so that the
 * activity sees it when it starts.
 */
package com.selveno.baghstore.physicalProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import com.example.baghstore.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.AppTest;

/** Stationery or printed books, chosen by the title home leaves; an item opens its site. */
public class PhysicalProductActivityTest extends AppTest {

    private static PhysicalProductActivity open(String title) {
        AppSession.categoryTitle = title;
        PhysicalProductActivity activity = Robolectric.buildActivity(PhysicalProductActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_all_book);
        // More than one row must be laid out because the test clicks position 1.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() > 1);
        assertEquals(title, ((TextView) activity.findViewById(R.id.txt_name_page)).getText().toString());
        return activity;
    }

    private static View row(PhysicalProductActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_all_book)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.txt_product_name)).getText().toString();
    }

    @Test
    public void listsProductsByTitleAndOpensTheirSite() {
        signIn("09120000001");
        PhysicalProductActivity activity = open("محصولات خاص");
        assertEquals("دفتر یادداشت", name(row(activity, 0)));
        row(activity, 1).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.selveno.baghstore.bannerInfo.WebsiteActivity", site.getComponent().getClassName());
        // ShopServer swaps the {base} mark in a product url for its own base address, so the
        // expected address is built the same way.
        assertEquals(server.baseUrl() + "page/bookmark", site.getStringExtra("url"));
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());

        // A second activity for the printed-book title lists the other product kind. Its first row
        // is checked by name.
        assertEquals("باغ شبانه (چاپی)", name(row(open("کتاب های چاپی"), 0)));
    }
}
