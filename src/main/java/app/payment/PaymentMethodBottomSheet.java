/*
 * Shows a bottom sheet for choosing between paying from a wallet balance and paying directly, and
 * passes the choice as an int to the callback given to the constructor. When the view is created,
 * onViewCreated binds the views, then loads the wallet balance and final price from the fragment
 * arguments into fields, then wires the click listeners. Tapping an option layout highlights it,
 * greys out the other, sets selectedPaymentMode and relabels the payment button. The payment
 * button closes the sheet and hands the current mode to the callback. The "wallet_amount" and
 * "final_price" arguments must be set before the view is created.
 */
package app.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.baghstore.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.ContextCompat;

import app.logging.PriceFormatter;

public final class PaymentMethodBottomSheet extends BottomSheetDialogFragment {
    @SuppressWarnings("unchecked")
    public PaymentMethodBottomSheet(Function1<? super Integer, Unit> paymentClick) {
        Intrinsics.checkNotNullParameter(paymentClick, "paymentClick");
        // The unchecked cast narrows the wildcard so that invoke can take the Integer mode. Only
        // int modes are ever passed to it.
        this.paymentClick = (Function1<Integer, Unit>) paymentClick;
        finalPrice = "0";
        walletAmount = "0";
        // Direct payment is the default mode. Pressing the button before tapping either option
        // therefore reports 1.
        selectedPaymentMode = 1;
    }

    private Button buttonPayment;
    private ConstraintLayout layoutDirectPayment;
    private ConstraintLayout layoutWalletPayment;
    private TextView textViewWalletAmount;
    /**
     * The callback runs once per tap on the payment button, and its Unit result is ignored.
     */
    private final Function1<Integer, Unit> paymentClick;
    private String finalPrice;
    private String walletAmount;
    // 0 = pay from wallet, 1 = direct payment, 2 = charge the wallet first
    private int selectedPaymentMode;

    /**
     * Must run before showPaymentInfo and setClickListeners. Until it does, the view fields are
     * null and every later access throws through the uninitialized-property checks.
     */
    private final void bindViews(View view) {
        layoutDirectPayment = view.findViewById(R.id.layout_direct_payment);
        layoutWalletPayment = view.findViewById(R.id.layout_wallet_payment);
        buttonPayment = view.findViewById(R.id.button_payment);
        textViewWalletAmount = view.findViewById(R.id.textView_wallet_amount);
    }

    private final void showPaymentInfo() {
        Bundle bundle = getArguments();
        String string = bundle == null ? null : bundle.getString("wallet_amount");
        // Throws if the arguments bundle is missing or has no "wallet_amount" entry. The same
        // holds for "final_price" below.
        Intrinsics.checkNotNull(string);
        walletAmount = string;
        String string2 = bundle == null ? null : bundle.getString("final_price");
        Intrinsics.checkNotNull(string2);
        finalPrice = string2;
        Button button = buttonPayment;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonPayment");
            button = null;
        }
        // The button starts with the price label, which matches the default direct mode.
        button.setText("پرداخت (" + PriceFormatter.format(finalPrice) + " تومان)");
        TextView textView = textViewWalletAmount;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewWalletAmount");
            textView = null;
        }
        textView.setText("موجودی کیف پول شما : " + PriceFormatter.format(walletAmount) + " تومان");
    }

    private final void setClickListeners() {
        Button button = buttonPayment;
        ConstraintLayout constraintLayout = null;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonPayment");
            button = null;
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PaymentMethodBottomSheet.onPaymentButtonClick(PaymentMethodBottomSheet.this, view);
            }
        });
        ConstraintLayout constraintLayout2 = layoutWalletPayment;
        if (constraintLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutWalletPayment");
            constraintLayout2 = null;
        }
        constraintLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PaymentMethodBottomSheet.onWalletLayoutClick(PaymentMethodBottomSheet.this, view);
            }
        });
        ConstraintLayout constraintLayout3 = layoutDirectPayment;
        if (constraintLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutDirectPayment");
        } else {
            constraintLayout = constraintLayout3;
        }
        // The local was assigned only in the else branch, and the null branch has already thrown,
        // so it is non-null here.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PaymentMethodBottomSheet.onDirectLayoutClick(PaymentMethodBottomSheet.this, view);
            }
        });
    }

    private static final void onPaymentButtonClick(PaymentMethodBottomSheet sheet, View view) {
        // The sheet is dismissed before the callback runs. The callback receives the mode as it
        // stood at the moment of the tap.
        sheet.dismiss();
        sheet.paymentClick.invoke(sheet.selectedPaymentMode);
    }

    private static final void onWalletLayoutClick(PaymentMethodBottomSheet sheet, View view) {
        ConstraintLayout constraintLayout = sheet.layoutWalletPayment;
        if (constraintLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutWalletPayment");
            constraintLayout = null;
        }
        sheet.highlightLayout(constraintLayout);
        ConstraintLayout constraintLayout2 = sheet.layoutDirectPayment;
        if (constraintLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutDirectPayment");
            constraintLayout2 = null;
        }
        sheet.unhighlightLayout(constraintLayout2);
        // Both strings must parse as plain ints: separators or out-of-range values throw
        // NumberFormatException. For example, price "150000" with wallet "200000" gives 150000 <=
        // 200000, so mode 0 and the price label. Wallet "100000" falls through to mode 2 and the
        // wallet-charge label. Equal amounts count as enough.
        if (Integer.parseInt(sheet.finalPrice) <= Integer.parseInt(sheet.walletAmount)) {
            Button button = sheet.buttonPayment;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("buttonPayment");
                button = null;
            }
            button.setText("پرداخت (" + PriceFormatter.format(sheet.finalPrice) + " تومان)");
            sheet.selectedPaymentMode = 0;
            return;
        }
        Button button2 = sheet.buttonPayment;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonPayment");
            button2 = null;
        }
        button2.setText("شارژ کیف پول");
        sheet.selectedPaymentMode = 2;
    }

    private static final void onDirectLayoutClick(PaymentMethodBottomSheet sheet, View view) {
        // The handler always restores the price label, which undoes the charge label the wallet
        // branch may have set. Unlike the wallet handler, it does not parse the amounts, so it
        // works even when they are not numeric.
        sheet.selectedPaymentMode = 1;
        ConstraintLayout constraintLayout = sheet.layoutDirectPayment;
        if (constraintLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutDirectPayment");
            constraintLayout = null;
        }
        sheet.highlightLayout(constraintLayout);
        ConstraintLayout constraintLayout2 = sheet.layoutWalletPayment;
        if (constraintLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutWalletPayment");
            constraintLayout2 = null;
        }
        sheet.unhighlightLayout(constraintLayout2);
        Button button = sheet.buttonPayment;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonPayment");
            button = null;
        }
        button.setText("پرداخت (" + PriceFormatter.format(sheet.finalPrice) + " تومان)");
    }

    /**
     * Each option is shown as selected or unselected only through its stroke drawable. Both
     * helpers call requireContext, which throws if the fragment is detached. They run only from
     * click handlers while the view exists.
     */
    private final void highlightLayout(ConstraintLayout constraintLayout) {
        constraintLayout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_rounded_stroke_green2));
    }

    private final void unhighlightLayout(ConstraintLayout constraintLayout) {
        constraintLayout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_rounded_stroke_gray));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_payment_method_bottom_sheet_dialog, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // The order matters: the views are bound first, and then showPaymentInfo and
        // setClickListeners both read them.
        bindViews(view);
        showPaymentInfo();
        setClickListeners();
    }
}
