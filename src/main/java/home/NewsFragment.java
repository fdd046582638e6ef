package home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.logging.IntentKey;

import com.bumptech.glide.Glide;
import com.example.baghstore.R;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.Models.NewsModel;

/**
 * NewsFragment
 * Displays a single news item.
 *
 * Description:
 * This fragment represents one weekly news entry with its image,
 * text description, and optional related book.
 *
 * Responsibilities:
 * - Display news text and associated image
 * - Provide navigation to related book detail screen
 *
 * Architecture:
 * Data is provided via constructor injection.
 *
 * Design Notes:
 * - Uses lightweight direct binding (no Presenter)
 * - Navigation is triggered via explicit Intent
 */
public class NewsFragment extends Fragment {

    private TextView text_news;
    private ImageView image_book;
    private TextView txtShowBook;
    /**
     * Null when the fragment is made with the no-argument constructor. Binding and clicks then do
     * nothing.
     */
    NewsModel news;

    /**
     * The framework recreates fragments through this no-argument constructor. An instance made
     * this way has no news item.
     */
    public NewsFragment() {
    }

    public NewsFragment(NewsModel news) {
        this.news = news;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_weekly, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. The views must be found before the data is bound and the listeners
        // are attached, because both use these fields.
        findViews();
        bindNews();
        setClickListeners();
    }

    private void findViews() {
        text_news = requireView().findViewById(R.id.text_news);
        txtShowBook = requireView().findViewById(R.id.txt_show_book);
        image_book = requireView().findViewById(R.id.image_book);
    }

    private void onBookClicked(View v) {
        if (news != null)
            startActivity(new Intent(requireContext(), BookInfoActivity.class)
                    .putExtra(IntentKey.BOOK_ID.name(), news.getBookId()));
    }

    private void setClickListeners() {
        txtShowBook.setOnClickListener(this::onBookClicked);
    }

    /**
     * Leaves the text and image unset when there is no news item.
     */
    private void bindNews() {
        if (news != null) {
            text_news.setText(news.getNews_description());
            Glide.with(requireView()).load(news.getImageUrl()).into(image_book);
        }
    }
}
