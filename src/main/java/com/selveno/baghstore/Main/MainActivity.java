/*
 * Hosts the store's four main screens as pages of a ViewPager2 that only the bottom navigation bar
 * can move, and overlays an offline panel while local connectivity broadcasts report the device
 * offline. onCreate builds the fragment list and hands it to the pager adapter. It then fills in
 * the session user id from saved preferences when it is still "0", wires the listeners and selects
 * the home tab, which moves the pager to page 3. Nav taps set the pager page, and the pager's page
 * callback checks the matching nav item, so the two stay in step. The try-again text reloads
 * whichever tab is selected, and back must be pressed twice to exit.
 */
package com.selveno.baghstore.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.example.baghstore.R;
import com.selveno.baghstore.Basket.BasketFragment;
import com.selveno.baghstore.Home.HomeFragment;
import com.selveno.baghstore.MyLibrary.LibraryFragment;
import com.selveno.baghstore.more.MoreFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import app.logging.AppSession;
import adapters.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class MainActivity extends AppCompatActivity {

    /**
     * Created on first use and then reused for every offline broadcast, instead of building a new
     * bar each time.
     */
    private final Lazy<Snackbar> noInternetSnackbar = LazyKt.lazy(new Function0<Snackbar>() {
        @Override
        public Snackbar invoke() {
            return Snackbar.make(findViewById(android.R.id.content),
                    "اینترنت شما متصل نیست!",
                    Snackbar.LENGTH_SHORT);
        }
    });

    /**
     * A single instance is kept so onBackPressed can ask whether this same bar is still on screen;
     * its long duration is the window in which a second back press exits.
     */
    private final Lazy<Snackbar> exitSnackbar = LazyKt.lazy(new Function0<Snackbar>() {
        @Override
        public Snackbar invoke() {
            return Snackbar.make(findViewById(android.R.id.content),
                    "برای خروج، دوباره بازگشت را بزنید",
                    Snackbar.LENGTH_LONG);
        }
    });

    /**
     * Each fragment is created once, or after a recreation taken from the pager's restored
     * fragments, and returned by its getter, so reloadData reaches the same instance the pager
     * shows.
     */
    private final Lazy<HomeFragment> homeFragment = LazyKt.lazy(new Function0<HomeFragment>() {
        @Override
        public HomeFragment invoke() {
            return (HomeFragment) restoredOr(new HomeFragment());
        }
    });

    private final Lazy<LibraryFragment> libraryFragment = LazyKt.lazy(new Function0<LibraryFragment>() {
        @Override
        public LibraryFragment invoke() {
            return (LibraryFragment) restoredOr(new LibraryFragment());
        }
    });

    private final Lazy<BasketFragment> basketFragment = LazyKt.lazy(new Function0<BasketFragment>() {
        @Override
        public BasketFragment invoke() {
            return (BasketFragment) restoredOr(new BasketFragment());
        }
    });

    private final Lazy<MoreFragment> moreFragment = LazyKt.lazy(new Function0<MoreFragment>() {
        @Override
        public MoreFragment invoke() {
            return (MoreFragment) restoredOr(new MoreFragment());
        }
    });

    /**
     * View lookups are deferred to first access, which must come after setContentView in onCreate,
     * otherwise findViewById would find nothing.
     */
    private final Lazy<TextView> textViewTryAgain = LazyKt.lazy(new Function0<TextView>() {
        @Override
        public TextView invoke() {
            return findViewById(R.id.textView_try_again);
        }
    });

    private final Lazy<ViewPager2> mainViewPager = LazyKt.lazy(new Function0<ViewPager2>() {
        @Override
        public ViewPager2 invoke() {
            return findViewById(R.id.viewPager2_main);
        }
    });

    private final Lazy<ConstraintLayout> layoutOffline = LazyKt.lazy(new Function0<ConstraintLayout>() {
        @Override
        public ConstraintLayout invoke() {
            return findViewById(R.id.layout_lost_connection);
        }
    });

    private final Lazy<BottomNavigationView> bottomNavigationView = LazyKt.lazy(new Function0<BottomNavigationView>() {
        @Override
        public BottomNavigationView invoke() {
            return findViewById(R.id.bottom_navigation_view);
        }
    });

    /**
     * Created once so onResume and onPause register and unregister the same receiver instance.
     */
    private final Lazy<OfflineReceiver> offlineReceiver = LazyKt.lazy(new Function0<OfflineReceiver>() {
        @Override
        public OfflineReceiver invoke() {
            return new OfflineReceiver(MainActivity.this);
        }
    });

    /**
     * Filled once by addFragments and handed to the pager adapter; a list index is the page
     * position that onNavItemSelected and onPageSelected work with.
     */
    private final List<Fragment> fragments = new ArrayList();

    // Page order: more, basket, library, home
    private final void addFragments() {
        // Must run before setupViewPager, which gives this list to the adapter; indices 0 to 3
        // here are the ones hard-coded in onNavItemSelected.
        fragments.add(getMoreFragment());
        fragments.add(getBasketFragment());
        fragments.add(getLibraryFragment());
        fragments.add(getHomeFragment());
    }

    /** The fragment of this type that the pager restored after a recreation, else the new one. */
    private Fragment restoredOr(Fragment created) {
        // Matches on the exact runtime class and returns the first hit, so a subclass never
        // matches; when a restored fragment is found, the freshly built one passed in is simply
        // dropped.
        for (Fragment restored : getSupportFragmentManager().getFragments())
            if (restored.getClass() == created.getClass()) return restored;
        return created;
    }

    private final void setupViewPager() {
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getLifecycle(), fragments);

        final ViewPager2 viewPager2 = getMainViewPager();
        viewPager2.setAdapter(mainPagerAdapter);
        // Swiping is off, so pages change only through the setCurrentItem calls made by the
        // navigation listener.
        viewPager2.setUserInputEnabled(false);
        // With four pages, a limit of 4 keeps every created page alive, so switching tabs does not
        // rebuild the fragments.
        viewPager2.setOffscreenPageLimit(4);

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Checks the menu item at the same index as the page, so the menu's item order has
                // to match the fragments list (more, basket, library, home) for the right tab to
                // be marked.
                getBottomNavigationView().getMenu().getItem(position).setChecked(true);
            }
        });
    }

    private final void setupListeners() {
        // reloadData takes a View only to fit the OnClickListener shape; the view is not used.
        getTextViewTryAgain().setOnClickListener(this::reloadData);
        getBottomNavigationView().setOnItemSelectedListener(this::onNavItemSelected);
    }

    private final boolean onNavItemSelected(MenuItem item) {
        final ViewPager2 viewPager2;
        final int tabIndex;

        // Maps each tab to its page index and switches without animation. Returning false tells
        // BottomNavigationView not to mark the item itself; the check is set by onPageSelected
        // once the page changes. For example, tapping tab_library moves to page 2, and the
        // callback then checks menu item 2.
        switch (item.getItemId()) {
            case R.id.tab_home:
                viewPager2 = getMainViewPager();
                tabIndex = 3;
                break;
            case R.id.tab_library:
                viewPager2 = getMainViewPager();
                tabIndex = 2;
                break;
            case R.id.tab_basket:
                viewPager2 = getMainViewPager();
                tabIndex = 1;
                break;
            case R.id.tab_more:
                // The more tab sets page 0 directly and returns early rather than going through
                // the shared setCurrentItem below; the effect is the same.
                getMainViewPager().setCurrentItem(0, false);
                return false;
            default:
                return false;
        }
        viewPager2.setCurrentItem(tabIndex, false);
        return false;
    }

    private final void loadPhoneNumber() {
        // Only a userId of "0" triggers the lookup, and userId must be non-null here or equals
        // throws. When no "phone" was saved, the id becomes the empty string.
        if (AppSession.userId.equals("0")) {
            final SharedPreferences sharedPref = getSharedPreferences("MySharedPref",
                    MODE_PRIVATE);
            AppSession.userId = sharedPref.getString("phone", "");
        }
    }

    private final HomeFragment getHomeFragment() {
        return homeFragment.getValue();
    }

    private final MoreFragment getMoreFragment() {
        return moreFragment.getValue();
    }

    private final LibraryFragment getLibraryFragment() {
        return libraryFragment.getValue();
    }

    private final BasketFragment getBasketFragment() {
        return basketFragment.getValue();
    }

    private final TextView getTextViewTryAgain() {
        return textViewTryAgain.getValue();
    }

    private final Snackbar getExitSnackbar() {
        return exitSnackbar.getValue();
    }

    private final Snackbar getNoInternetSnackbar() {
        return noInternetSnackbar.getValue();
    }

    private final ViewPager2 getMainViewPager() {
        return mainViewPager.getValue();
    }

    private final ConstraintLayout getLayoutOffline() {
        return layoutOffline.getValue();
    }

    private final BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView.getValue();
    }

    private final BroadcastReceiver getOfflineReceiver() {
        return offlineReceiver.getValue();
    }

    private final void showOfflineLayout() {
        if (getLayoutOffline().getVisibility() != View.VISIBLE) {
            getLayoutOffline().setVisibility(View.VISIBLE);
        }
    }

    private final void hideOfflineLayout() {
        if (getLayoutOffline().getVisibility() != View.GONE) {
            getLayoutOffline().setVisibility(View.GONE);
        }
    }

    private void reloadCurrentTab() {
        // Reads the nav bar's selected item, not the pager position; an id matching none of the
        // four tabs reloads nothing.
        final int tab = getBottomNavigationView().getSelectedItemId();

        switch (tab) {
            case R.id.tab_basket:
                getBasketFragment().loadBasket();
                break;
            case R.id.tab_library:
                getLibraryFragment().syncLibrary();
                break;
            case R.id.tab_home:
                getHomeFragment().loadData();
                break;
            case R.id.tab_more:
                getMoreFragment().reloadData();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A second back press while the exit bar is still showing ends the process outright;
        // otherwise the press only shows the bar and the activity is not finished.
        if (getExitSnackbar().isShown()) {
            System.exit(0);
        } else {
            getExitSnackbar().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);

        // Order matters: the list must exist before the adapter is built, and listeners must be
        // attached before the selection below so that selecting home runs onNavItemSelected and
        // moves the pager to page 3.
        addFragments();
        setupViewPager();
        loadPhoneNumber();
        setupListeners();

        getBottomNavigationView().setSelectedItemId(R.id.tab_home);
    }

    /**
     * Handles taps on the try-again text.
     */
    public final void reloadData(View view) {
        reloadCurrentTab();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering the receiver removes both filters added in onResume, so no offline or
        // online broadcast reaches the activity while it is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getOfflineReceiver());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same receiver is registered under two separate filters, one per action; onReceive
        // tells them apart by the intent action.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(getOfflineReceiver(), new IntentFilter("offline"));

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(getOfflineReceiver(), new IntentFilter("online"));
    }

    final class OfflineReceiver extends BroadcastReceiver {
        final MainActivity activity;

        OfflineReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the offline action shows the panel and the snackbar; "online", any other action
            // and a null intent all hide the panel.
            if ("offline".equals(intent == null ? null : intent.getAction())) {
                activity.showOfflineLayout();
                activity.getNoInternetSnackbar().show();
            } else {
                activity.hideOfflineLayout();
            }
        }
    }
}
