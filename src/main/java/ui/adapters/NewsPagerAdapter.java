/*
 * Gives a ViewPager2 one NewsFragment per news item, built from the list passed to setNews.
 */
package ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.selveno.baghstore.Models.NewsModel;

import java.util.List;

import home.NewsFragment;

public class NewsPagerAdapter extends FragmentStateAdapter {

    List<NewsModel> news;

    public NewsPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {

        return new NewsFragment(news.get(position));
    }

    /**
     * Must be called before the pager asks for a count, because getItemCount and createFragment
     * read this list with no null check.
     */
    public void setNews(List<NewsModel> news) {
        this.news = news;
    }

    @Override
    public int getItemCount() {

        return news.size();
    }
}
