/*
 * Home screen that shows what a presenter loads: a news pager, three banners, a category strip,
 * several horizontal book lists, writers, printed books, stationery and a message badge. Taps on
 * any of these open other screens. onCreateView binds the views and creates the presenter with
 * this fragment attached as its view. onViewCreated asks for the main data, and the presenter
 * answers through the show methods, which need the views bound first. State that other screens
 * share goes through static AppSession fields: the list category is written before a list screen
 * starts, and profile fields before the edit screen starts. onDestroyView detaches the presenter
 * and stops the news timer.
 */
package com.selveno.baghstore.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.logging.AppSession;
import app.logging.IntentKey;
import app.logging.NetworkUtils;

import com.bumptech.glide.Glide;
import com.example.baghstore.R;
import com.selveno.baghstore.AllWriter.WritersActivity;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.BookList.BooksActivity;
import com.selveno.baghstore.EditUser.EditActivity;
import com.selveno.baghstore.Message.MessageActivity;
import com.selveno.baghstore.Models.BannerModel;
import com.selveno.baghstore.Models.BookModel;
import com.selveno.baghstore.Models.CategoryModel;
import com.selveno.baghstore.Models.NewsModel;
import com.selveno.baghstore.Models.PhysicalProduct;
import com.selveno.baghstore.Models.PhysicalProductsModel;
import com.selveno.baghstore.Models.ProfileModel;
import com.selveno.baghstore.Models.SettingModel;
import com.selveno.baghstore.Models.WriterModel;
import com.selveno.baghstore.Search.SearchActivity;
import com.selveno.baghstore.WriterDetails.WriterDetailsActivity;
import com.selveno.baghstore.bannerInfo.WebsiteActivity;
import com.selveno.baghstore.physicalProduct.PhysicalProductActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ui.adapters.BookAdapter;
import ui.adapters.CategoryAdapter;
import ui.adapters.NewsPagerAdapter;
import ui.adapters.PhysicalProductAdapter;
import adapters.WriterAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import home.HomePresenter;
import home.HomePresenterImpl;
import home.HomeView;

/**
 * Implements HomeView, so every presenter answer lands in one of the show methods below. Each of
 * them writes straight to views that bindViews sets.
 */
public class HomeFragment extends Fragment implements HomeView {

    /**
     * Static, so it is shared by every instance and survives a recreated view. It holds the index
     * of the next news page to show and wraps to 0 at newsCount.
     */
    private static int currentNewsPage;
    private TextView txtNotificationCount,
            txtAllBookFree, txtAllCustomBooks, txtAllWriter, txtAllBookMostPopular,
            txtAllBookNewest, textviewTitleCustomCategory,
            txtAllBookNewestUpdated, txtSeeAllStationery, txtSeeAllPhysicalBooks;
    private ImageView imgMessage, imgBanner1, imgBanner2, imgBanner3;
    private RecyclerView recyclerCategory, recyclerFreeBooks,
            recyclerWriter, recyclerPhysicalBooks,
            recyclerNewBooks, recyclerCustomBooks, recyclerStationery,
            recyclerMostPopularBooks, recyclerLatestUpdated;
    private ViewPager2 viewPagerNews;
    /** Pages the news; replaced on every news load and cancelled with the view. */
    private Timer newsTimer;
    /**
     * One intent is reused by all the open book methods. Each call overwrites the BOOK_ID extra,
     * so only the tapped id is sent.
     */
    private Intent bookInfoIntent;
    private HomePresenter homePresenter;
    private ProgressBar progressBar;
    /**
     * Holds one target address per banner slot, at the same index as imgBanner1 to imgBanner3. It
     * stays empty until showBanners runs, so a banner tapped before then does nothing.
     */
    private final List<String> bannerUrls = new ArrayList<>(3);
    /**
     * Set from the size of the news list. showNextNewsPage uses it to wrap the pager, and
     * showError uses it to decide whether to offer a retry.
     */
    public static int newsCount;
    private TabLayout layoutIndicator;
    /**
     * Title of the custom category from the settings. openCustomBooks sends an empty string while
     * it is still null.
     */
    private static String customCategoryName;
    private ConstraintLayout layoutContainerSearch;
    private RelativeLayout layoutTitlePhysicalBooks, layoutTitleStationery;

    /**
     * Counts from the latest settings, passed to the message screen as extras. They stay 0 until
     * showSettings runs.
     */
    private int messageCount = 0, noticeCount = 0;
    private CategoryAdapter categoryAdapter;
    /**
     * Registered while the field is initialized, that is before the fragment is created, which the
     * AndroidX result API requires. When the message screen returns RESULT_OK, onMessageResult
     * reloads the settings, which refreshes the counts and the badge.
     */
    ActivityResultLauncher<Intent> messageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onMessageResult
    );

    /**
     * Stores the custom category under the type "custom" with its server title, then opens the
     * book list.
     */
    private void openCustomBooks(View view) {
        storeCategory("custom", customCategoryName == null ? "" : customCategoryName);
        startActivity(new Intent(requireActivity(),BooksActivity.class));
    }

    /**
     * The size check covers taps that come before showBanners has filled the list. The null check
     * skips a banner that has no link.
     */
    private void openBanner1(View view) {
        if (bannerUrls.size() > 0 && bannerUrls.get(0) != null){
            Intent intent = new Intent(requireContext(), WebsiteActivity.class);
            intent.putExtra("url",bannerUrls.get(0));
            startActivity(intent);
        }
    }

    private void openBanner2(View view) {

        if (bannerUrls.size() > 1 && bannerUrls.get(1) != null){
            Intent intent = new Intent(requireContext(), WebsiteActivity.class);
            intent.putExtra("url",bannerUrls.get(1));
            startActivity(intent);
        }

    }

    private void openBanner3(View view) {
        if (bannerUrls.size() > 2 && bannerUrls.get(2) != null){
            Intent intent = new Intent(requireContext(), WebsiteActivity.class);
            intent.putExtra("url",bannerUrls.get(2));
            startActivity(intent);
        }
    }

    /**
     * Search is opened with its category extra set to "main".
     */
    private void openSearch(View view) {
        Intent intent = new Intent(requireContext(), SearchActivity.class);
        intent.putExtra("searchable_category","main");
        startActivity(intent);
    }

    /**
     * Writes the category type and its display title to AppSession, then starts the list screen.
     * The other see all handlers follow the same two steps.
     */
    private void openPopularBooks(View view) {
        storeCategory("popular", "محبوب ترین ها");
        startActivity(new Intent(requireActivity(), BooksActivity.class));
    }

    private void openFreeBooks(View view) {
        storeCategory("free","رایگان ها");
        startActivity(new Intent(requireActivity(), BooksActivity.class));
    }

    private void openStationery(View view) {
        storeCategory("stationery","محصولات خاص");
        startActivity(new Intent(requireActivity(), PhysicalProductActivity.class));
    }

    private void openPhysicalBooks(View view) {
        storeCategory("physical","کتاب های چاپی");
        startActivity(new Intent(requireActivity(), PhysicalProductActivity.class));
    }

    private void retryLoad(View view) {
        loadData();
    }

    /**
     * Shows the current index, then advances it. With newsCount 3 the ticks show pages 0, 1, 2, 0,
     * 1 and so on. With newsCount 0, every tick resets the index to 0 and requests page 0.
     */
    private void showNextNewsPage() {

        if (currentNewsPage >= newsCount) currentNewsPage = 0;
        viewPagerNews.setCurrentItem(currentNewsPage++, true);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Only asks the presenter for the profile. showProfile later fills AppSession and opens the
     * edit screen.
     */
    private void openProfileEdit(DialogInterface dialog, int which) {
        homePresenter.loadProfile(AppSession.userId);
        dialog.dismiss();
    }

    /**
     * Left empty, so the mediator's tabs keep no text and serve only as page indicators.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {

    }

    private void openWriterDetails(String authorName) {
        Intent writerDetailsIntent = new Intent(requireContext(), WriterDetailsActivity.class);
        writerDetailsIntent.putExtra("author_name", authorName);
        startActivity(writerDetailsIntent);
    }

    private void openWebsite(String websiteUrl) {
        Intent intent = new Intent(requireContext(), WebsiteActivity.class);
        intent.putExtra("url", websiteUrl);
        startActivity(intent);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        bindViews(view);
        // Must come after bindViews and before onViewCreated: loadData calls into the presenter,
        // and the presenter's answers write into the bound views.
        initPresenter();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the load before the handlers are wired. Taps on empty sections are already
        // guarded, as the banner handlers show.
        loadData();
        setClickListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still in flight find no view, and the news pager is no longer paged.
        homePresenter.attachView(null);
        // Stops the timer thread, which would otherwise keep posting page changes to a pager that
        // no longer exists.
        if (newsTimer != null) newsTimer.cancel();
    }

    private void openAllBooks() {
        startActivity(new Intent(requireContext(), BooksActivity.class));
    }

    /**
     * The five open book methods are identical. Each is bound to a different list's adapter so
     * that each list has its own click target.
     */
    private void openCustomBook(String bookUuid) {
        bookInfoIntent.putExtra(IntentKey.BOOK_ID.name(), bookUuid);
        startActivity(bookInfoIntent);
    }

    private void openFreeBook(String bookUuid) {
        bookInfoIntent.putExtra(IntentKey.BOOK_ID.name(), bookUuid);
        startActivity(bookInfoIntent);
    }

    private void openLatestBook(String bookUuid) {
        bookInfoIntent.putExtra(IntentKey.BOOK_ID.name(), bookUuid);
        startActivity(bookInfoIntent);
    }

    private void openNewBook(String bookUuid) {
        bookInfoIntent.putExtra(IntentKey.BOOK_ID.name(), bookUuid);
        startActivity(bookInfoIntent);
    }

    private void openPopularBook(String bookUuid) {
        bookInfoIntent.putExtra(IntentKey.BOOK_ID.name(), bookUuid);
        startActivity(bookInfoIntent);
    }

    /**
     * Pairs each see all label with its category. The label for the newest books opens the
     * "monetary" category.
     */
    private void setClickListeners() {
        imgMessage.setOnClickListener(this::openMessages);
        imgBanner1.setOnClickListener(this::openBanner1);
        imgBanner2.setOnClickListener(this::openBanner2);
        imgBanner3.setOnClickListener(this::openBanner3);
        layoutContainerSearch.setOnClickListener(this::openSearch);
        txtAllBookMostPopular.setOnClickListener(this::openPopularBooks);
        txtAllBookFree.setOnClickListener(this::openFreeBooks);
        txtSeeAllStationery.setOnClickListener(this::openStationery);
        txtSeeAllPhysicalBooks.setOnClickListener(this::openPhysicalBooks);
        txtAllWriter.setOnClickListener(this::openWriters);
        txtAllBookNewest.setOnClickListener(this::openMonetaryBooks);
        txtAllBookNewestUpdated.setOnClickListener(this::openNewUpdatedBooks);
        txtAllCustomBooks.setOnClickListener(this::openCustomBooks);
    }

    /**
     * Fades in only the children that exist at the next draw. The listener removes itself first,
     * so it runs once. Each child fades over 600 ms, starting 50 ms after the previous one; the
     * fourth child (i = 3) starts at 150 ms and is fully shown at 750 ms. Returning true lets that
     * frame draw.
     */
    private void animateRecyclerItems(RecyclerView recyclerView) {
        recyclerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View v = recyclerView.getChildAt(i);
                            v.setAlpha(0.0f);
                            v.animate().alpha(1.0f)
                                    .setDuration(600)
                                    .setStartDelay(i * 50)
                                    .start();
                        }
                        return true;
                    }
                });
    }

    /**
     * The Timer runs on a background thread, so each tick is posted to a Handler bound to the
     * calling thread's Looper. Only that thread touches the ViewPager. The first page change comes
     * after 500 ms, then one every 7 s. A timer from an earlier load is cancelled first.
     */
    private void startNewsTimer() {
        final Handler handler = new Handler();
        final Runnable update = this::showNextNewsPage;
        if (newsTimer != null) newsTimer.cancel();
        newsTimer = new Timer();
        long DELAY_MS = 500;
        long PERIOD_MS = 7000;
        // The first tick is posted 500 ms after scheduling, and later ticks every 7000 ms. Each
        // tick only posts the update to the handler, never touching views from the timer thread.
        newsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, DELAY_MS, PERIOD_MS);
    }

    // region setters
    private String setCustomCategoryName(String category) {
        // Sets the section title and returns the same string, so the caller can store it in
        // customCategoryName in one step.
        textviewTitleCustomCategory.setText(category);
        return category;
    }

    private void storeCategory(String type, String name) {
        AppSession.bookCategory = type;
        AppSession.categoryTitle = name;
    }

    /**
     * A nonzero count shows the badge with the number. Zero hides it with INVISIBLE, which keeps
     * its layout space.
     */
    private void updateNotificationBadge(int number) {
        if (number != 0) {
            txtNotificationCount.setVisibility(View.VISIBLE);
            txtNotificationCount.setText(String.valueOf(number));
        } else {
            txtNotificationCount.setVisibility(View.INVISIBLE);
        }
    }

    // endregion

    private void showUsernameDialog(boolean isValid) {
        // The dialog appears only when the username is not valid. Because it cannot be cancelled,
        // the user must choose: dismiss it, or load the profile and go to the edit screen.
        if (!isValid) {
            AlertDialog alertDialog = new AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom).create();
            alertDialog.setTitle(getString(R.string.dialog_title_change_username));
            alertDialog.setMessage(getString(R.string.dialog_message_chage_username));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "خیر",
                    (dialog, id) -> dismissDialog(dialog, id));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "رفتن به صفحه تغییر پروفایل",
                    (dialog, id) -> openProfileEdit(dialog, id));
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private void showWeeklyNews(List<NewsModel> data) {
        // newsCount is set before the adapter and the timer, so the first tick already wraps at
        // the right size.
        newsCount = data.size();
        // The adapter uses the activity's fragment manager and lifecycle instead of this
        // fragment's.
        NewsPagerAdapter mViewPagerAdapter = new NewsPagerAdapter(requireActivity().getSupportFragmentManager(),
                requireActivity().getLifecycle());
        mViewPagerAdapter.setNews(data);
        viewPagerNews.setAdapter(mViewPagerAdapter);
        // Must follow setAdapter, because TabLayoutMediator.attach throws if the pager has no
        // adapter yet.
        setupTabIndicator();
    }

    private void setupHorizontalList(RecyclerView recyclerView, List<PhysicalProduct> products) {
        PhysicalProductAdapter adapter = new PhysicalProductAdapter(this::openWebsite, products);
        // Each list uses a horizontal LinearLayoutManager with reverseLayout true, so items are
        // laid out from the end edge. Every list on this screen is built this way.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL,
                true));
        recyclerView.setAdapter(adapter);
        animateRecyclerItems(recyclerView);
    }

    private void setupTabIndicator() {
        new TabLayoutMediator(layoutIndicator, viewPagerNews,
                (tab, position) -> configureTab(tab, position)).attach();
    }

    /**
     * Must run before any show method or click handler, since they all dereference these fields.
     */
    private void bindViews(View view) {
        layoutTitlePhysicalBooks = view.findViewById(R.id.layout_title_physical_books);
        layoutTitleStationery = view.findViewById(R.id.layout_title_stationery);
        imgBanner1 = view.findViewById(R.id.img_banner_1);
        imgBanner2 = view.findViewById(R.id.img_banner_2);
        imgBanner3 = view.findViewById(R.id.img_banner_3);
        layoutIndicator = view.findViewById(R.id.layout_indicator);
        viewPagerNews = view.findViewById(R.id.viewPager_weekly_news);
        imgMessage = view.findViewById(R.id.img_message);
        layoutContainerSearch = view.findViewById(R.id.layout_container_search);
        progressBar = view.findViewById(R.id.progressBar);

        recyclerFreeBooks = view.findViewById(R.id.recycler_free_books);
        recyclerCategory = view.findViewById(R.id.recycler_category);
        recyclerNewBooks = view.findViewById(R.id.recycler_new_books);
        recyclerWriter = view.findViewById(R.id.recycler_writer);
        recyclerMostPopularBooks = view.findViewById(R.id.recycler_most_popular_books);
        recyclerLatestUpdated = view.findViewById(R.id.recycler_latest_updated);
        recyclerCustomBooks = view.findViewById(R.id.recycler_custom_books);
        recyclerPhysicalBooks = view.findViewById(R.id.recycler_physical_books);
        recyclerStationery = view.findViewById(R.id.recycler_stationery);
        txtNotificationCount = view.findViewById(R.id.txt_number_notification);
        txtAllBookFree = view.findViewById(R.id.txt_all_book_free);
        txtAllWriter = view.findViewById(R.id.txt_all_writer);
        txtAllBookMostPopular = view.findViewById(R.id.txt_all_book_most_popular);
        txtAllBookNewest = view.findViewById(R.id.txt_all_book_newest);
        txtAllBookNewestUpdated = view.findViewById(R.id.txt_all_book_newest_updated);
        txtAllCustomBooks = view.findViewById(R.id.txt_all_custom_books);
        textviewTitleCustomCategory = view.findViewById(R.id.textview_title_custom_category);
        txtSeeAllStationery = view.findViewById(R.id.txt_see_all_stationery);
        txtSeeAllPhysicalBooks = view.findViewById(R.id.txt_see_all_physical_books);
    }

    private void openMonetaryBooks(View view) {
        storeCategory("monetary","جدیدترین ها");
        startActivity(new Intent(requireActivity(), BooksActivity.class));
    }

    private void openNewUpdatedBooks(View view) {
        storeCategory("new"," تازه ترین های بروزرسانی شده");
        startActivity(new Intent(requireActivity(), BooksActivity.class));
    }

    private void openWriters(View view) {
        startActivity(new Intent(requireActivity(), WritersActivity.class));
    }

    /**
     * Any other result code leaves the settings and the badge as they are.
     */
    private void onMessageResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) homePresenter.loadSettings(AppSession.userId);
    }

    /**
     * Updates the badge from the last known message count before the message screen opens. The
     * screen gets both counts as extras.
     */
    private void openMessages(View view) {
        if (messageCount == 0) {
            txtNotificationCount.setVisibility(View.INVISIBLE);
        } else {
            txtNotificationCount.setText(String.valueOf(messageCount));
        }

        Intent messagesIntent = new Intent(requireContext(), MessageActivity.class);
        messagesIntent.putExtra("notice", noticeCount);
        messagesIntent.putExtra("message", messageCount);
        messageLauncher.launch(messagesIntent);
    }

    public void loadData() {
        homePresenter.loadMainData();
    }

    public void initPresenter() {
        homePresenter = new HomePresenterImpl();
        homePresenter.attachView(this);
        // Built here because it needs a context, which requireContext can supply once the view is
        // being created.
        bookInfoIntent = new Intent(requireContext(), BookInfoActivity.class);
    }

    @Override
    public void showCategories(List<CategoryModel> data) {
        // A category tap opens the book list without writing a category to AppSession.
        categoryAdapter = new CategoryAdapter(this::openAllBooks, data);
        recyclerCategory.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL,
                true));
        recyclerCategory.setAdapter(categoryAdapter);
    }

    @Override
    public void showBanners(List<BannerModel> data) {
        // A null list is ignored. Otherwise only the first three entries are read, so a list of
        // fewer than three throws IndexOutOfBoundsException, and any entries past the third are
        // not shown.
        if (data != null) {
            String imgUrl1, imgUrl2, imgUrl3, url1, url2, url3;
            imgUrl1 = data.get(0).getBannerImageUrl();
            imgUrl2 = data.get(1).getBannerImageUrl();
            imgUrl3 = data.get(2).getBannerImageUrl();
            url1 = data.get(0).getBannerUrl();
            url2 = data.get(1).getBannerUrl();
            url3 = data.get(2).getBannerUrl();
            if (requireContext() != null) {
                Glide.with(requireContext()).load(imgUrl1).into(imgBanner1);
                Glide.with(requireContext()).load(imgUrl2).into(imgBanner2);
                Glide.with(requireContext()).load(imgUrl3).into(imgBanner3);
            }
            // Cleared before refilling, so on a reload the three addresses stay at indices 0 to 2
            // and keep matching the banner images.
            bannerUrls.clear();
            bannerUrls.add(url1);
            bannerUrls.add(url2);
            bannerUrls.add(url3);
        }
    }

    @Override
    public void showFreeBooks(List<BookModel> data) {
        BookAdapter bookAdapter = new BookAdapter(this::openFreeBook, data);
        recyclerFreeBooks.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL,
                true));
        recyclerFreeBooks.setAdapter(bookAdapter);
        animateRecyclerItems(recyclerFreeBooks);
    }

    @Override
    public void showSettings(SettingModel data) {
        // A null answer changes nothing, so earlier counts and titles stay in place.
        if (data != null) {
            AppSession.isDarkMode = data.isUser_dark_mode();
            noticeCount = data.getCountNotice();
            messageCount = data.getCountMessage();
            customCategoryName = setCustomCategoryName(data.getCustomCategoryName());
            // The badge shows getMessage, while the extras for the message screen come from
            // getCountMessage, stored just above.
            updateNotificationBadge(data.getMessage());
            boolean isValidUsername = data.getValidUserName();
            showUsernameDialog(isValidUsername);
        }
    }

    @Override
    public void showWriters(List<WriterModel> data) {
        WriterAdapter writerAdapter = new WriterAdapter(this::openWriterDetails, data);
        recyclerWriter.setAdapter(writerAdapter);
        recyclerWriter.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL,
                true));
        animateRecyclerItems(recyclerWriter);
    }

    @Override
    public void showPhysicalProducts(PhysicalProductsModel data) {

        // Hides the printed books title and list only when the list is present and empty. A null
        // list goes on to the adapter.
        if (data.getPhysicalBooks() != null && data.getPhysicalBooks().isEmpty()) {
            layoutTitlePhysicalBooks.setVisibility(View.GONE);
            recyclerPhysicalBooks.setVisibility(View.GONE);
        } else {
            setupHorizontalList(recyclerPhysicalBooks, data.getPhysicalBooks());
        }

        // Stationery has no null check; getStationers is dereferenced directly.
        if (data.getStationers().isEmpty()) {
            recyclerStationery.setVisibility(View.GONE);
            layoutTitleStationery.setVisibility(View.GONE);
        } else {
            setupHorizontalList(recyclerStationery, data.getStationers());
        }
    }

    @Override
    public void showCustomBooks(List<BookModel> data) {
        BookAdapter bookAdapter = new BookAdapter(this::openCustomBook, data);
        recyclerCustomBooks.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL,
                true));
        recyclerCustomBooks.setAdapter(bookAdapter);
        animateRecyclerItems(recyclerCustomBooks);
    }

    @Override
    public void showPopularBooks(List<BookModel> data) {
        BookAdapter relatedBookAdapter = new BookAdapter(this::openPopularBook, data);
        recyclerMostPopularBooks.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL,
                true));
        recyclerMostPopularBooks.setAdapter(relatedBookAdapter);
        animateRecyclerItems(recyclerMostPopularBooks);
    }

    @Override
    public void showNews(List<NewsModel> data) {
        if (data != null) {
            showWeeklyNews(data);
            startNewsTimer();
        }
    }

    @Override
    public void showProfile(ProfileModel data) {
        // Copies the profile into AppSession before the edit screen starts, so the values are
        // already stored when it opens.
        AppSession.userName = data.getUsername();
        AppSession.nickName = data.getUserNickName();
        AppSession.gender = data.getUserGender();
        AppSession.email = data.getUserEmail();
        AppSession.birthDate = data.getUserAge();

        Intent intent = new Intent(requireContext(), EditActivity.class);

        startActivity(intent);
    }

    @Override
    public void showError(String error) {

        Snackbar snackbar;
        // While newsCount is 0, which means no news has arrived yet or the list was empty, the
        // error is shown longer and offers a retry that runs loadData again. After news has
        // loaded, a short message without an action is shown.
        if (newsCount == 0) {
            snackbar = Snackbar.make(requireView(),error, Snackbar.LENGTH_LONG).setAction("تلاش مجدد", this::retryLoad);
        } else {
            snackbar = Snackbar.make(requireView(),error, Snackbar.LENGTH_SHORT);
        }

        snackbar.show();
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * New books go to the latest updated list, clicked through openLatestBook. showMonetaryBooks
     * fills recyclerNewBooks instead.
     */
    @Override
    public void showNewBooks(List<BookModel> data) {
        BookAdapter bookAdapter = new BookAdapter(this::openLatestBook, data);
        recyclerLatestUpdated.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL,
                true));
        recyclerLatestUpdated.setAdapter(bookAdapter);
        animateRecyclerItems(recyclerLatestUpdated);
    }

    @Override
    public void showMonetaryBooks(List<BookModel> data) {
        BookAdapter bookAdapter = new BookAdapter(this::openNewBook, data);
        recyclerNewBooks.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL,
                true));
        recyclerNewBooks.setAdapter(bookAdapter);
        animateRecyclerItems(recyclerNewBooks);
    }

    @Override
    public void onStart() {
        super.onStart();

        LocalBroadcastManager manager;
        Intent intent;
        // Sends a local "online" or "offline" broadcast on every start, based on the current
        // connection. When online and the session has timed out, the badge is also hidden.
        if (NetworkUtils.isConnected(requireContext())) {
            if (AppSession.isTimedOut) txtNotificationCount.setVisibility(View.INVISIBLE);

            manager = LocalBroadcastManager.getInstance(requireContext());
            intent = new Intent("online");
        } else {
            manager = LocalBroadcastManager.getInstance(requireContext());
            intent = new Intent("offline");
        }

        manager.sendBroadcast(intent);

    }
}
