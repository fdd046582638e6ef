/*
 * Shows the user's wallet balance and up to four charge options, and starts a payment for the
 * chosen one. onCreate creates the presenter and requests wallet info for AppSession.userId.
 * showWallet then writes the balance, fills the radio buttons with each charge's formatted amount
 * and id tag, and preselects the first. Checking a radio button shows a tip built from that
 * charge's amount and gift and stores its tag in selectedChargeTag, which the payment button sends
 * to ZarinpalActivity. When that screen returns result code 313, the wallet is requested again so
 * the balance refreshes.
 */
package com.selveno.baghstore.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.logging.AppSession;
import app.logging.PriceFormatter;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.Charge;
import com.selveno.baghstore.Models.WalletInfoModel;
import com.selveno.baghstore.Zarinpal.ZarinpalActivity;
import com.google.android.material.snackbar.Snackbar;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

import wallet.WalletPresenter;
import wallet.WalletPresenterContract;
import wallet.WalletView;

public final class WalletActivity extends AppCompatActivity implements WalletView {

    /**
     * Result code the payment screen must return for onZarinpalResult to reload the wallet; any
     * other code leaves the screen as it is.
     */
    private final int walletUpdatedResultCode = 313;

    /**
     * Each view field is a Kotlin Lazy that calls findViewById on its first getValue and then
     * keeps the result. The getters must therefore not be used before setContentView in onCreate
     * has inflated the layout.
     */
    private final Lazy radioButton1;
    private final Lazy radioButton2;
    private final Lazy radioButton3;
    private final Lazy radioButton4;
    private final Lazy textViewTipWallet;
    private final Lazy textViewWalletAmount;
    private final Lazy buttonPayment;
    private final Lazy buttonBack;
    private final Lazy progressBar;

    /**
     * Amount and gift per charge, in the order received. bindCharges refills it on every load; the
     * radio handlers read entries 0 to 3.
     */
    private final List<Pair<String, String>> chargePairs = new ArrayList();
    /**
     * Set by initPresenter; requestWalletInfo throws if it is still unset.
     */
    private WalletPresenterContract presenter;

    /**
     * Tag of the checked radio button, which holds a charge id; onPaymentClick sends its toString
     * value as the "charge_code" extra.
     */
    private Object selectedChargeTag = "";

    /**
     * Registered in the instance initializer, while the activity is being constructed, which is
     * before it starts, as registerForActivityResult requires.
     */
    private ActivityResultLauncher<Intent> zarinpalLauncher;

    {
        final class Radio1Provider extends Lambda<RadioButton> implements Function0<RadioButton> {
            Radio1Provider() {
                super(0);
            }

            @Override
            public final RadioButton invoke() {
                return WalletActivity.this.findViewById(R.id.price_1);
            }
        }

        // Only the provider is created here; findViewById runs later, on first access through
        // getRadioButton1.
        this.radioButton1 = LazyKt.lazy(new Radio1Provider());

        final class Radio2Provider extends Lambda<RadioButton> implements Function0<RadioButton> {
            Radio2Provider() {
                super(0);
            }

            @Override
            public final RadioButton invoke() {
                return WalletActivity.this.findViewById(R.id.price_2);
            }
        }

        this.radioButton2 = LazyKt.lazy(new Radio2Provider());

        final class Radio3Provider extends Lambda<RadioButton> implements Function0<RadioButton> {
            Radio3Provider() {
                super(0);
            }

            @Override
            public final RadioButton invoke() {
                return WalletActivity.this.findViewById(R.id.price_3);
            }
        }

        this.radioButton3 = LazyKt.lazy(new Radio3Provider());

        final class Radio4Provider extends Lambda<RadioButton> implements Function0<RadioButton> {
            Radio4Provider() {
                super(0);
            }

            @Override
            public final RadioButton invoke() {
                return WalletActivity.this.findViewById(R.id.price_4);
            }
        }

        this.radioButton4 = LazyKt.lazy(new Radio4Provider());

        final class TipTextProvider extends Lambda<TextView> implements Function0<TextView> {
            TipTextProvider() {
                super(0);
            }

            @Override
            public final TextView invoke() {
                return WalletActivity.this.findViewById(R.id.textView_tip_wallet_price);
            }
        }

        this.textViewTipWallet = LazyKt.lazy(new TipTextProvider());

        final class WalletAmountProvider extends Lambda<TextView> implements Function0<TextView> {
            WalletAmountProvider() {
                super(0);
            }

            @Override
            public final TextView invoke() {
                return WalletActivity.this.findViewById(R.id.textView_wallet_amount);
            }
        }

        this.textViewWalletAmount = LazyKt.lazy(new WalletAmountProvider());

        final class PaymentButtonProvider extends Lambda<Button> implements Function0<Button> {
            PaymentButtonProvider() {
                super(0);
            }

            @Override
            public final Button invoke() {
                return WalletActivity.this.findViewById(R.id.btn_payment);
            }
        }

        this.buttonPayment = LazyKt.lazy(new PaymentButtonProvider());

        final class BackButtonProvider extends Lambda<ImageView> implements Function0<ImageView> {
            BackButtonProvider() {
                super(0);
            }

            @Override
            public final ImageView invoke() {
                return WalletActivity.this.findViewById(R.id.img_back);
            }
        }

        this.buttonBack = LazyKt.lazy(new BackButtonProvider());

        final class ProgressBarProvider extends Lambda<ProgressBar> implements Function0<ProgressBar> {
            ProgressBarProvider() {
                super(0);
            }

            @Override
            public final ProgressBar invoke() {
                return WalletActivity.this.findViewById(R.id.progressBar);
            }
        }

        this.progressBar = LazyKt.lazy(new ProgressBarProvider());

        zarinpalLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), (result) -> onZarinpalResult(this, result));
    }

    /**
     * Used for the first charge after each load, so the tip matches the button that showWallet
     * preselects.
     */
    private void showChargeTip(Charge charge) {
        getTextViewTipWallet().setText(buildTipMessage(charge.getChargeAmount(), charge.getChargeAmountGift()));
    }

    /**
     * Clears and refills chargePairs, so entry n always matches the charge on button n+1 from the
     * latest load. Charges beyond the fourth still get an entry but no button. If fewer than four
     * arrive, the remaining buttons keep their earlier text and tag.
     */
    private void bindCharges(List<Charge> charges) {
        chargePairs.clear();
        int index = 0;
        for (Charge charge : charges) {
            // i is the next index; index itself is advanced only at the end of the loop body.
            int i = index + 1;

            // Guards against the counter wrapping past Integer.MAX_VALUE and turning negative.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            // The button label is PriceFormatter's form of the amount with a fixed currency suffix
            // appended.
            String label = Intrinsics.stringPlus(
                    PriceFormatter.format(charge.getChargeAmount()),
                    " تومان"
            );

            chargePairs.add(new Pair(
                    charge.getChargeAmount(),
                    charge.getChargeAmountGift()
            ));

            // Only the first four charges have a radio button
            if (index != 0) {
                // Example: the third charge has index 2, so it fails the checks for 0 and 1 and
                // sets the text and tag of radioButton3.
                if (index != 1) {
                    if (index != 2) {
                        if (index == 3) {
                            getRadioButton4().setText(label);
                            getRadioButton4().setTag(charge.getId());
                        }
                    } else {
                        getRadioButton3().setText(label);
                        getRadioButton3().setTag(charge.getId());
                    }
                } else {
                    getRadioButton2().setText(label);
                    getRadioButton2().setTag(charge.getId());
                }
            } else {
                getRadioButton1().setText(label);
                getRadioButton1().setTag(charge.getId());
            }

            index = i;
        }
    }

    /**
     * A null amount, or a null result from PriceFormatter, shows "0" instead.
     */
    private void showWalletAmount(String amount) {
        TextView tv = getTextViewWalletAmount();
        String text = "0";

        if (amount != null) {
            String formatted = PriceFormatter.format(amount);
            if (formatted != null) text = formatted;
        }

        tv.setText(text);
    }

    /**
     * Runs for every result from the payment screen; any result code other than walletUpdatedResultCode leaves
     * the shown balance unchanged.
     */
    private static final void onZarinpalResult(WalletActivity walletActivity, ActivityResult result) {
        Intrinsics.checkNotNullParameter(walletActivity, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");

        // Reload the wallet when the payment screen returns the wallet-update code
        boolean success = result.getResultCode() == walletActivity.walletUpdatedResultCode;

        // Example: a result code of 313 reloads through requestWalletInfo, while a cancelled
        // payment returns a different code and nothing happens.
        if (success) walletActivity.requestWalletInfo();
    }

    /**
     * Both amount and gift pass through PriceFormatter and are inserted into a fixed sentence.
     */
    private final String buildTipMessage(String amount, String gift) {
        return "با پرداخت " +
                PriceFormatter.format(amount) +
                " هزار تومان، کیف پول شما " +
                PriceFormatter.format(gift) +
                " هزار تومان شارژ میشود :)";
    }

    /**
     * Each getter reads its Lazy, which finds the view on first use, and throws if findViewById
     * returned null, as when the layout lacks that id.
     */
    private final ImageView getButtonBack() {
        Object value = buttonBack.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-buttonBack>(...)");
        return (ImageView) value;
    }

    private final Button getButtonPayment() {
        Object value = buttonPayment.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-buttonPayment>(...)");
        return (Button) value;
    }

    private final ProgressBar getProgressBar() {
        Object value = progressBar.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-progressBar>(...)");
        return (ProgressBar) value;
    }

    private final RadioButton getRadioButton1() {
        Object value = radioButton1.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-radioButton1>(...)");
        return (RadioButton) value;
    }

    private final RadioButton getRadioButton2() {
        Object value = radioButton2.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-radioButton2>(...)");
        return (RadioButton) value;
    }

    private final RadioButton getRadioButton3() {
        Object value = radioButton3.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-radioButton3>(...)");
        return (RadioButton) value;
    }

    private final RadioButton getRadioButton4() {
        Object value = radioButton4.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-radioButton4>(...)");
        return (RadioButton) value;
    }

    private final TextView getTextViewTipWallet() {
        Object value = textViewTipWallet.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-textViewTipWallet>(...)");
        return (TextView) value;
    }

    private final TextView getTextViewWalletAmount() {
        Object value = textViewWalletAmount.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-textViewWalletAmount>(...)");
        return (TextView) value;
    }

    /**
     * Called after requestWalletInfo in onCreate; until it runs, no radio or button listener is
     * attached.
     */
    private void setupListeners() {
        getButtonBack().setOnClickListener((v) -> {
            this.onBackClick(this, v);
        });
        getRadioButton1().setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onRadio1Checked(this, buttonView, isChecked);
        });
        getRadioButton2().setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onRadio2Checked(this, buttonView, isChecked);
        });
        getRadioButton3().setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onRadio3Checked(this, buttonView, isChecked);
        });
        getRadioButton4().setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onRadio4Checked(this, buttonView, isChecked);
        });
        getButtonPayment().setOnClickListener((v) -> {
            this.onPaymentClick(this, v);
        });
    }

    /**
     * Each handler takes the activity explicitly and first checks that it is non-null.
     */
    private static final void onBackClick(WalletActivity walletActivity, View view) {
        Intrinsics.checkNotNullParameter(walletActivity, "this$0");
        walletActivity.finish();
    }

    private static final void onRadio1Checked(WalletActivity walletActivity, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(walletActivity, "this$0");
        // On check, shows the tip for chargePairs entry 0 and stores button 1's tag. If
        // chargePairs is still empty, get(0) throws, and the catch prints the trace and leaves the
        // tip and selection unchanged; a null tag is caught the same way.
        if (isChecked) try {
            walletActivity.getTextViewTipWallet().setText(walletActivity.buildTipMessage(walletActivity.chargePairs.get(0).getFirst(), walletActivity.chargePairs.get(0).getSecond()));
            Object tag = walletActivity.getRadioButton1().getTag();
            Intrinsics.checkNotNullExpressionValue(tag, "radioButton1.tag");
            walletActivity.selectedChargeTag = tag;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final void onRadio2Checked(WalletActivity walletActivity, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(walletActivity, "this$0");

        // Same as button 1 but with entry 1; when fewer than two charges were loaded, the
        // exception is dropped without output and the tip and selection stay as before.
        if (isChecked) try {
            walletActivity.getTextViewTipWallet().setText(walletActivity.buildTipMessage(walletActivity.chargePairs.get(1).getFirst(), walletActivity.chargePairs.get(1).getSecond()));
            Object tag = walletActivity.getRadioButton2().getTag();
            Intrinsics.checkNotNullExpressionValue(tag, "radioButton2.tag");
            walletActivity.selectedChargeTag = tag;
        } catch (Exception e) {
        }

    }

    private static final void onRadio3Checked(WalletActivity walletActivity, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(walletActivity, "this$0");

        // Uses entry 2; with fewer than three charges loaded, nothing changes.
        if (isChecked) try {
            walletActivity.getTextViewTipWallet().setText(walletActivity.buildTipMessage(walletActivity.chargePairs.get(2).getFirst(), walletActivity.chargePairs.get(2).getSecond()));
            Object tag = walletActivity.getRadioButton3().getTag();
            Intrinsics.checkNotNullExpressionValue(tag, "radioButton3.tag");
            walletActivity.selectedChargeTag = tag;
        } catch (Exception e) {
        }

    }

    private static final void onRadio4Checked(WalletActivity walletActivity, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(walletActivity, "this$0");

        // Uses entry 3; with fewer than four charges loaded, nothing changes.
        if (isChecked) try {
            walletActivity.getTextViewTipWallet().setText(walletActivity.buildTipMessage(walletActivity.chargePairs.get(3).getFirst(), walletActivity.chargePairs.get(3).getSecond()));
            Object tag = walletActivity.getRadioButton4().getTag();
            Intrinsics.checkNotNullExpressionValue(tag, "radioButton4.tag");
            walletActivity.selectedChargeTag = tag;
        } catch (Exception e) {
        }

    }

    private static final void onPaymentClick(WalletActivity walletActivity, View view) {
        Intrinsics.checkNotNullParameter(walletActivity, "this$0");
        // Starts ZarinpalActivity through the launcher so its result code reaches
        // onZarinpalResult; the "key" extra is always 2 here.
        walletActivity.zarinpalLauncher.launch((new Intent(walletActivity, ZarinpalActivity.class)).putExtra("charge_code",
                        walletActivity.selectedChargeTag.toString())
                .putExtra("key", 2));
    }

    /**
     * Needs initPresenter to have run first; otherwise throwUninitializedPropertyAccessException
     * throws before any request. The answer arrives through showWallet or showError.
     */
    private final void requestWalletInfo() {
        WalletPresenterContract presenter = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            presenter = null;
        }

        presenter.requestWallet(AppSession.userId);
    }

    public void initPresenter() {
        this.presenter = new WalletPresenter();
        this.presenter.setView(this);
    }

    /**
     * A null message throws before anything is shown.
     */
    @Override
    public void showError(String message) {
        View view = this.findViewById(android.R.id.content);
        Intrinsics.checkNotNull(message);
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showWallet(WalletInfoModel info) {
        // A null info is ignored, leaving the previous balance and options on screen.
        if (info == null) return;

        showWalletAmount(info.getUserWalletAmount());
        // bindCharges must run first so that chargePairs and the button tags are filled before the
        // preselection below reads them. The next line's get(0) needs at least one charge, so an
        // empty list throws there.
        bindCharges(info.getChargeList());
        showChargeTip(info.getChargeList().get(0));

        // Defaults the selection to the first button, checked on screen, so paying without
        // touching a radio button still sends the charge code that matches the tip shown.
        getRadioButton1().setChecked(true);
        Object tag = getRadioButton1().getTag();
        Intrinsics.checkNotNullExpressionValue(tag, "radioButton1.tag");
        selectedChargeTag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wallet);

        // initPresenter must come before requestWalletInfo, which would otherwise throw.
        initPresenter();
        requestWalletInfo();
        setupListeners();
    }

    @Override
    public void setProgressVisibility(int visibility) {
        getProgressBar().setVisibility(visibility);
    }
}
