/*
 * Runs the account screen: it shows the wallet balance and a dark mode switch, and offers buttons
 * for the wallet, profile editing, about, contact, sharing, outside links and logout. onCreateView
 * inflates the layout, binds the views, creates the presenter and then wires the listeners, and
 * each listener either starts an activity or calls the presenter. On every resume it asks the
 * presenter for the profile when the device is online, and the MoreView callbacks below show the
 * result, show messages or log the user out. The user id, dark mode flag and profile details are
 * shared with the rest of the app through static AppSession fields, which this class both reads
 * and writes.
 */
package com.selveno.baghstore.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging.AlertDialogHelper;
import app.logging.AppSession;
import app.logging.NetworkUtils;
import app.logging.PriceFormatter;

import com.example.baghstore.R;
import com.selveno.baghstore.AboutUs.AboutUsActivity;
import com.selveno.baghstore.EditUser.EditActivity;
import com.selveno.baghstore.Login.LoginActivity;
import com.selveno.baghstore.Models.ProfileModel;
import com.selveno.baghstore.SendMessage.SendMessageActivity;
import com.selveno.baghstore.wallet.WalletActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import kotlin.Unit;

import mvp.MorePresenter;
import mvp.MoreView;
import mvp.MorePresenterImpl;

public final class MoreFragment extends Fragment implements MoreView {
    private ImageView imageViewTelegram;
    private ImageView imageViewInstagram;
    /**
     * Bound to container_profile, so tapping the profile area also opens the wallet.
     */
    private ConstraintLayout walletLayout;
    private TextView buttonLogout;
    private Button buttonEditProfile;
    private Button buttonAboutUs;
    private Button buttonContactUs;
    private Button buttonShareToFriends;
    private Button buttonSelveno;
    private SwitchMaterial switchDarkMode;
    private TextView textViewDarkMode;
    private TextView textViewWalletAmount;
    private Button buttonWallet;
    /**
     * Set in initPresenter; every click handler that reaches the presenter relies on it being
     * non-null.
     */
    private MorePresenter presenter;

    public MoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // bindViews must run before setListeners, because the listeners are attached to the fields
        // it fills, and an unbound field would throw NullPointerException there.
        this.bindViews(view);
        this.initPresenter();
        this.setListeners();
        return view;
    }

    /**
     * Makes the label and switch match the AppSession flag, picking one of two fixed label texts
     * depending on whether dark mode is on.
     */
    private final void updateDarkModeViews() {
        if (AppSession.isDarkMode) {
            this.textViewDarkMode.setText("غیر فعال کردن حالت شب");
        } else {
            this.textViewDarkMode.setText("فعال کردن حالت شب");
        }

        // CompoundButton calls its change listener whenever setChecked changes the state, so if
        // the switch differs from the flag this also runs onDarkModeChanged and its presenter
        // request.
        this.switchDarkMode.setChecked(AppSession.isDarkMode);
    }

    /**
     * The field types must match the view types in fragment_more; a mismatch throws
     * ClassCastException when the view is created.
     */
    private final void bindViews(View view) {
        this.imageViewTelegram = view.findViewById(R.id.img_telegram);
        this.imageViewInstagram = view.findViewById(R.id.img_instagram);
        this.walletLayout = view.findViewById(R.id.container_profile);
        this.buttonLogout = view.findViewById(R.id.img_logout);
        this.buttonEditProfile = view.findViewById(R.id.button_edit);
        this.buttonAboutUs = view.findViewById(R.id.button_about_us);
        this.buttonContactUs = view.findViewById(R.id.button_contact_us);
        this.buttonShareToFriends = view.findViewById(R.id.button_friends);
        this.buttonSelveno = view.findViewById(R.id.lin_flyapp);
        this.switchDarkMode = view.findViewById(R.id.toggle_night);
        this.textViewDarkMode = view.findViewById(R.id.textView_night_mode);
        this.textViewWalletAmount = view.findViewById(R.id.textView_wallet_amount);
        this.buttonWallet = view.findViewById(R.id.button_wallet);
    }

    private final void setListeners() {
        MoreFragment fragment = this;
        // Each listener passes the fragment on to a static handler; the clicked view argument is
        // not used by any of them.
        this.buttonWallet.setOnClickListener(view -> MoreFragment.openWallet(fragment, view));
        this.walletLayout.setOnClickListener(view -> MoreFragment.openWalletFromProfile(fragment, view));
        this.imageViewTelegram.setOnClickListener(view -> MoreFragment.openTelegram(fragment, view));
        this.imageViewInstagram.setOnClickListener(view -> MoreFragment.openInstagram(fragment, view));
        this.buttonLogout.setOnClickListener(view -> MoreFragment.showLogoutDialog(fragment, view));
        this.buttonEditProfile.setOnClickListener(view -> MoreFragment.openEditProfile(fragment, view));
        this.buttonAboutUs.setOnClickListener(view -> MoreFragment.openAboutUs(fragment, view));
        this.buttonContactUs.setOnClickListener(view -> MoreFragment.openContactUs(fragment, view));
        this.buttonShareToFriends.setOnClickListener(view -> MoreFragment.shareWithFriends(fragment, view));
        this.buttonSelveno.setOnClickListener(view -> MoreFragment.openWebsite(fragment, view));
        this.switchDarkMode.setOnCheckedChangeListener(
                (buttonView, isChecked) -> MoreFragment.onDarkModeChanged(fragment, buttonView, isChecked));
    }

    private static final void openWallet(MoreFragment fragment, View view) {
        fragment.startActivity(new Intent(fragment.requireContext(), WalletActivity.class));
    }

    private static final void openWalletFromProfile(MoreFragment fragment, View view) {
        fragment.startActivity(new Intent(fragment.requireContext(), WalletActivity.class));
    }

    private static final void openTelegram(MoreFragment fragment, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support"));
        fragment.startActivity(intent);
    }

    private static final void openInstagram(MoreFragment fragment, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/example_shop?utm_medium=copy_link"));
        fragment.startActivity(intent);
    }

    /**
     * Only the confirm button does anything: it sends the "user_exit" request for the current
     * AppSession.userId. The cancel action is null.
     */
    private static final void showLogoutDialog(MoreFragment fragment, View view) {
        Context context = fragment.requireContext();
        String message = fragment.getString(R.string.dialog_message_quit_of_app);
        // The callback returns Unit.INSTANCE because the helper takes a function that returns
        // Kotlin's Unit.
        AlertDialogHelper.showDialog(context, null, message, fragment.getString(R.string.button_dialog_quit), "انصراف", () -> {
            fragment.presenter.exitUser("user_exit", AppSession.userId);
            return Unit.INSTANCE;
        }, null, false);
    }

    private static final void openEditProfile(MoreFragment fragment, View view) {
        fragment.startActivity(new Intent(fragment.getActivity(), EditActivity.class));
    }

    private static final void openAboutUs(MoreFragment fragment, View view) {
        fragment.startActivity(new Intent(fragment.getActivity(), AboutUsActivity.class));
    }

    private static final void openContactUs(MoreFragment fragment, View view) {
        fragment.startActivity(new Intent(fragment.getActivity(), SendMessageActivity.class));
    }

    /**
     * Shares the invite_friends string as plain text; a null chooser title leaves the system
     * chooser with its own default heading.
     */
    private static final void shareWithFriends(MoreFragment fragment, View view) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.invite_friends));
        share.setType("text/plain");
        fragment.startActivity(Intent.createChooser(share, null));
    }

    private static final void openWebsite(MoreFragment fragment, View view) {
        Intent gotoSite = new Intent(Intent.ACTION_VIEW);
        gotoSite.setData(Uri.parse("https://www.developer.example"));
        fragment.startActivity(gotoSite);
    }

    /**
     * Writes the new state to AppSession first, so other readers see it at once, then updates the
     * label and sends "set_user_dark_mode" with the user id and the boolean. The server call goes
     * out whether or not the label changed.
     */
    private static final void onDarkModeChanged(MoreFragment fragment, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            AppSession.isDarkMode = true;
            fragment.textViewDarkMode.setText("غیر فعال کردن حالت شب");
            fragment.presenter.updateDarkMode("set_user_dark_mode", AppSession.userId, true);
        } else {
            AppSession.isDarkMode = false;
            fragment.presenter.updateDarkMode("set_user_dark_mode", AppSession.userId, false);
            fragment.textViewDarkMode.setText("فعال کردن حالت شب");
        }

    }

    private final void onProfileUpdated() {
    }

    /**
     * Loads the profile like onResume does, but without the connectivity check or the dark mode
     * refresh.
     */
    public void reloadData() {
        this.presenter.loadProfile(AppSession.userId);
    }

    public void initPresenter() {
        this.presenter = new MorePresenterImpl();
        this.presenter.attachView(this);
    }

    @Override
    public void showProfile(ProfileModel model) {
        // A null model changes nothing, so the previous balance and AppSession values stay in
        // place.
        if (model != null) {
            String formattedAmount = null;
            String walletAmount = model.getWalletAmount();
            // A null wallet amount skips formatting, and setText(null) then shows an empty balance
            // instead of throwing.
            if (walletAmount != null) {
                formattedAmount = PriceFormatter.format(walletAmount);
            }

            this.textViewWalletAmount.setText(formattedAmount);
            // Copies the profile into AppSession so that other screens can read it; the birth date
            // field is filled from getUserAge.
            AppSession.userName = model.getUsername();
            AppSession.nickName = model.getUserNickName();
            AppSession.gender = model.getUserGender();
            AppSession.email = model.getUserEmail();
            AppSession.birthDate = model.getUserAge();
            this.onProfileUpdated();
        }

    }

    @Override
    public void logout() {
        // The file name and keys must match wherever the session is read at startup.
        SharedPreferences preferences = this.requireContext().getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Empty uuid and token strings mark the stored session as logged out.
        editor.putString("uuid", "");
        // The logged-out phone is "0", not empty, and AppSession.userId below gets the same value
        // so memory and storage agree.
        editor.putString("phone", "0");
        editor.putString("token", "");
        editor.apply();
        // The in-memory session is cleared to the same values as storage; apply writes to disk in
        // the background, so only these assignments take effect immediately.
        AppSession.userId = "0";
        AppSession.token = "";
        // The host activity is finished before the login screen is started, which keeps it from
        // staying in the back stack behind login. The fragment can still start the activity
        // because it remains attached while finishing.
        this.requireActivity().finish();
        Intent intent = new Intent(this.getActivity(), LoginActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void showMessage(String message) {
        // requireView throws if the fragment has no view at that point.
        Snackbar.make(this.requireView(), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, the profile is not refreshed and the dark mode views keep whatever state
        // they already had.
        if (NetworkUtils.isConnected(this.requireContext())) {
            this.presenter.loadProfile(AppSession.userId);
            this.updateDarkModeViews();
            // The "online" and "offline" actions go through LocalBroadcastManager, so only
            // receivers registered in this app's process receive them.
            LocalBroadcastManager.getInstance(this.requireContext()).sendBroadcast(new Intent("online"));
        } else {
            LocalBroadcastManager.getInstance(this.requireContext()).sendBroadcast(new Intent("offline"));
        }

    }
}
