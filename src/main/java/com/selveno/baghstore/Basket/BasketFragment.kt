/*
 * Shows the user's basket and its totals, and starts payment, all through a BookPresenter that
 * reports back through the BookView callbacks here. onViewCreated builds the presenter, views,
 * adapter and listeners. onResume then calls loadBasket when no list has arrived yet or a discount
 * is pending. loadBasket asks for the book list, which lands in showBooks, and for the basket
 * totals, which land in showBasketInfo. showBasketInfo also validates discount codes and stores
 * the wallet amount and final price that the payment sheet reads. The accepted discountCode is
 * shared state, sent with every later totals request, wallet payment and direct-payment intent.
 */
package com.selveno.baghstore.Basket

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.book.BookPresenter
import app.book.BookPresenterImpl
import app.book.BookView
import app.logging.AlertDialogHelper
import app.logging.AppSession
import app.logging.IntentKey
import app.logging.Logger
import app.logging.NetworkUtils
import app.logging.PriceFormatter
import app.payment.PaymentMethodBottomSheet
import com.example.baghstore.R
import com.selveno.baghstore.BookInfo.BookInfoActivity
import com.selveno.baghstore.Models.BasketInfoModel
import com.selveno.baghstore.Models.BookMainModel
import com.selveno.baghstore.Models.SuccessModel
import com.selveno.baghstore.Zarinpal.ZarinpalActivity
import com.selveno.baghstore.wallet.WalletActivity
import com.google.android.material.snackbar.Snackbar
import ui.adapters.BasketAdapter

/**
 * Row taps and remove requests come in through BasketListener, and presenter results come in
 * through BookView.
 */
class BasketFragment : Fragment(), BookView, BasketAdapter.BasketListener {
    private lateinit var presenter: BookPresenter

    private var finalPriceText: TextView? = null
    private var totalPriceText: TextView? = null
    private var profitText: TextView? = null
    private var emptyLayout: ConstraintLayout? = null
    private lateinit var editTextDiscountCode: EditText
    private var recyclerView: RecyclerView? = null
    private var paymentButton: Button? = null
    private lateinit var buttonConfirmCode: Button
    private var progressBar: ProgressBar? = null

    private var adapter: BasketAdapter? = null
    /**
     * Guards showBasketInfo so a valid code is accepted only once; onResume clears it together
     * with discountCode.
     */
    private var discountApplied = false
    /**
     * Holds "0" until the first showBasketInfo and is then overwritten from each response, whether
     * or not a code was valid.
     */
    private var walletAmount: String? = "0"
    private var discountPrice: String? = "0"
    /**
     * An empty value means no discount; it is sent as the code in loadBasket, payWithWallet and
     * the direct-payment intent.
     */
    private var discountCode = ""


    /**
     * Stays null until the first showBooks, and onResume uses that null to trigger the first load.
     */
    private var bookList: List<BookMainModel>? = null

    // Override methods and lifecycle functions

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_basket, container, false)
    }

    override fun onResume() {
        super.onResume()


        if (NetworkUtils.isConnected(requireContext())) {
            // discountPending is set once a code is accepted, so the next resume drops that code
            // and reloads plain totals. A basket this view has not loaded yet loads too.
            // editTextDiscountCode is already bound because onViewCreated runs before onResume.
            if (AppSession.discountPending || bookList == null) {
                if (editTextDiscountCode.text.toString().length > 0) {
                    editTextDiscountCode.setText("")
                }
                discountApplied = false
                discountCode = ""
                loadBasket()
                // Cleared only after loadBasket has sent its requests with the emptied
                // discountCode.
                AppSession.discountPending = false
            }
            // Sent on every connected resume, even when nothing is reloaded.
            LocalBroadcastManager.getInstance(requireContext())
                .sendBroadcast(Intent("online"))
        }

        else{
            LocalBroadcastManager.getInstance(requireContext())
                .sendBroadcast(Intent("offline"))

        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: bindViews must run before the setup steps, which dereference the
        // bound views with !! or use lateinit fields.
        initPresenter()
        bindViews()
        setupRecyclerView()
        setupClickListeners()
        addDiscountTextWatcher()

    }

    // Initialization and setup methods

    fun initPresenter() {
        presenter = BookPresenterImpl()
        // Every view creation makes a new presenter and attaches this fragment as its view.
        presenter.attachView(this)
    }

    private fun bindViews() {
        totalPriceText = requireView().findViewById(R.id.textView_total_books_price)
        profitText = requireView().findViewById(R.id.textView_profit_price)
        finalPriceText = requireView().findViewById(R.id.txt_final_price)
        emptyLayout = requireView().findViewById(R.id.lin_empty)
        editTextDiscountCode = requireView().findViewById(R.id.editText_discount_code)
        recyclerView = requireView().findViewById(R.id.recycler_basket)
        paymentButton = requireView().findViewById(R.id.btn_payment)
        buttonConfirmCode = requireView().findViewById(R.id.btn_confirm_discount_code)
        progressBar = requireView().findViewById(R.id.progress)
    }

    private fun setupRecyclerView() {
        adapter = BasketAdapter(this)
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Rows are laid out in a vertical, non-reversed list.
        recyclerView!!.layoutManager = linearLayoutManager
        recyclerView!!.adapter = adapter
    }

    private fun setupClickListeners() {

        paymentButton!!.setOnClickListener { view ->
            showPaymentDialog(view)
        }

        buttonConfirmCode.setOnClickListener { view ->
            onConfirmDiscountClicked(view)
        }
    }

    // Private helper methods

    private fun showPaymentDialog(view: View) {
        // The sheet reports a menu index: 0 pays from the wallet, 1 opens direct payment, 2 opens
        // wallet top-up, and any other index does nothing.
        val fragment = PaymentMethodBottomSheet { item ->
            when (item) {
                0 -> {
                    Logger.log("wallet payment item")
                    // The outcome comes back through onWalletPaymentResult.
                    presenter.payWithWallet(AppSession.userId, discountCode)
                }
                1 -> {
                    Logger.log("direct payment item")
                    val intent = Intent(requireActivity(), ZarinpalActivity::class.java)
                        .putExtra("discount_code", discountCode)
                        .putExtra("key", 1)
                    requireActivity().startActivity(intent)
                }
                2 -> {
                    Logger.log("charge wallet item")
                    requireActivity().startActivity(Intent(requireActivity(), WalletActivity::class.java))
                }
            }
        }

        val bundle = Bundle().apply {
            // These are the values from the last showBasketInfo, or "0" for both if no response
            // has arrived yet.
            putString("wallet_amount", walletAmount)
            putString("final_price", discountPrice)
        }
        fragment.arguments = bundle
        fragment.show(requireActivity().supportFragmentManager, null)
    }

    private fun onConfirmDiscountClicked(view: View) {
        val code = editTextDiscountCode.text.toString()
        // Blank or whitespace-only input is ignored, but the untrimmed text is what gets sent.
        if (code.trim().isNotEmpty()) {
            presenter.loadBasketInfo(AppSession.userId, code)
            // Disable edit text and button to prevent further interaction until confirmation is complete
            editTextDiscountCode.isEnabled = false
            // Both are enabled again by showBasketInfo or showError, whichever response arrives.
            buttonConfirmCode.isEnabled = false
        }
    }

    private fun addDiscountTextWatcher() {
        editTextDiscountCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // This runs after every edit, including the setText("") in showBasketInfo, so an
                // accepted code turns the button back to gray.
                val color = if (editTextDiscountCode.text.toString().isEmpty()) {
                    R.color.gray_dicount_button
                } else {
                    R.color.colorPrimaryDark
                }
                buttonConfirmCode.setBackgroundColor(resources.getColor(color))
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // No implementation
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // No implementation
            }
        })
    }

    private fun showEmptyState() {
        // INVISIBLE keeps the space of the button and the price text, while hideEmptyState uses
        // GONE for the empty layout.
        emptyLayout!!.visibility = View.VISIBLE
        paymentButton!!.visibility = View.INVISIBLE
        finalPriceText!!.visibility = View.INVISIBLE
    }

    private fun hideEmptyState() {
        emptyLayout!!.visibility = View.GONE
        paymentButton!!.visibility = View.VISIBLE
        finalPriceText!!.visibility = View.VISIBLE
    }

    // Interface methods for BookView and BasketListener

    override fun onBookSelected(bookId: String) {
        // The book id is passed under the name of IntentKey.BOOK_ID.
        startActivity(Intent(context, BookInfoActivity::class.java).putExtra(IntentKey.BOOK_ID.name, bookId))
    }

    override fun onRemoveRequested(userId: String, bookId: String) {
        context?.let {
            // Only the confirm action calls removeFromBasket, and the result returns through
            // onRemovedFromBasket.
            AlertDialogHelper.showConfirmDialog(
                it,
                "حذف از سبد خرید",
                "آیا از حذف این کتاب اطمینان دارید؟",
                "حذف",
                null,
                { presenter.removeFromBasket(userId, bookId) },
                null,
                false
            )
        }
    }

    fun loadBasket(){
        // Both requests use the current discountCode and user id, so an accepted code keeps
        // shaping the totals.
        presenter.loadBooks("get_basket", AppSession.userId)
        presenter.loadBasketInfo(AppSession.userId, discountCode)

    }

    override fun showBooks(bookMainModelList: List<BookMainModel>) {
        // An empty list is still submitted below, so old rows are cleared as the empty layout
        // appears.
        if (bookMainModelList.size == 0) {
            showEmptyState()
        } else {
            hideEmptyState()
        }
        bookList = bookMainModelList
        // The adapter's differ compares this list against the previous one and updates the changed
        // rows.
        adapter!!.differ.submitList(bookMainModelList)
    }

    override fun onRemovedFromBasket(success: Boolean) {
        if (success) {
            // A successful removal reloads both the list and the totals, because the prices
            // change.
            loadBasket()
        } else {
            showError( "کتاب حذف نشد. لطفا مجددا تلاش کنید")


        }
    }

    override fun onWalletPaymentResult(successModel: SuccessModel?) {

        // A null model is treated as a failed payment.
        if (successModel != null && successModel.success) {
            Snackbar.make(requireView(), "پرداخت با موفقیت انجام شد ☺", Snackbar.LENGTH_LONG).show()
            loadBasket()
            // Set only after a successful wallet payment, once the reload has been requested.
            AppSession.libraryDirty = true
        } else {
            Snackbar.make(
                requireView(),
                "متأسفیم☹️، پرداخت شما ناموفق بود",
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun showError(errorMessage: String?) {
        // Enable edit text and button on error to allow user interaction
        editTextDiscountCode.isEnabled = true
        buttonConfirmCode.isEnabled = true
        // A null message only re-enables the controls and shows no snackbar.
        errorMessage?.let {
            Snackbar.make(
                requireView(),
                it,
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    override fun showBasketInfo(basketInfoModel: BasketInfoModel) {

        // Any totals response ends the pending state that onConfirmDiscountClicked started.
        if (!editTextDiscountCode.isEnabled) {
            editTextDiscountCode.isEnabled = true
        }

        if (!buttonConfirmCode.isEnabled) {
            buttonConfirmCode.isEnabled = true
        }

        // These are stored before the validation branches, so even a response that rejects a code
        // updates what the payment sheet receives.
        walletAmount = basketInfoModel.userWalletAmount
        discountPrice = basketInfoModel.discountPrice

        // Example: the user types "ABC" and confirms, and the response has validationDiscount
        // true. Then the toast shows, discountCode becomes "ABC", the field clears and a pending
        // flag is set. Later reloads send "ABC" with an empty field, so neither branch runs and
        // only the totals change.
        if (basketInfoModel.validationDiscount && editTextDiscountCode.text.toString().length > 0 && !discountApplied) {
            Toast.makeText(
                activity,
                "کد وارد شده اعمال شد ",
                Toast.LENGTH_SHORT
            ).show()

            discountApplied = true
            AppSession.discountPending = true
            discountCode = editTextDiscountCode.text.toString()
            editTextDiscountCode.setText("")
        } else if ((!basketInfoModel.validationDiscount && editTextDiscountCode.text.toString().length > 0) )
        {
            Toast.makeText(
                activity,
                "کد وارد شده نا معتبر است",
                Toast.LENGTH_SHORT
            ).show()

            return
        }



        // All three amounts must be non-null, or the !! throws; each is formatted and shown with
        // the Toman suffix.
        val discountPriceFormatted = PriceFormatter.format(basketInfoModel.discountPrice!!)
        val priceAllFormatted = PriceFormatter.format(basketInfoModel.priceAll!!)
        val profitFormatted = PriceFormatter.format(basketInfoModel.profit!!)


        // The discounted price is what is shown as the final amount to pay.
        finalPriceText!!.text = "$discountPriceFormatted تومان"
        totalPriceText!!.text = "$priceAllFormatted تومان"
        profitText!!.text = "$profitFormatted تومان"
    }

    override fun setProgressVisibility(visibility: Int) {
        // The presenter passes a View visibility constant, which is applied directly.
        progressBar!!.visibility = visibility
    }




}
