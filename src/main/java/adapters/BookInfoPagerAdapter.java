/*
 * Feeds ViewPager2 two DetailTabFragment pages built from the strings last given to setContent;
 * getItemCount limits positions to 0 and 1.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.book.detail.DetailTabFragment;

/**
 * Two pages of the book details: 0 is the description, 1 the summary. setContent must be called
 * before the pager asks for a page.
 */
public class BookInfoPagerAdapter extends FragmentStateAdapter {

    private String description;
    private String summary;

    public BookInfoPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void setContent(String description, String summary) {
        this.description = description;
        this.summary = summary;
    }

    @Override
    public Fragment createFragment(int position) {
        // Content is read when a page is created, so a page made earlier keeps the text it was
        // built with.
        return new DetailTabFragment(position == 0 ? description : summary);
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
