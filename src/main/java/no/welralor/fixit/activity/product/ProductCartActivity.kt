/*
 * Shows the current booking's product cart as a list in which each row can remove a product or
 * change its quantity, and keeps a footer total in step with those changes. onCreate wires the
 * title bar and footer views, then every onResume builds a fresh adapter over the booking's
 * product list. Row buttons call the booking's increment, decrement and remove methods, update
 * that row's text in place, and then call updateCart, which refreshes the footer total. Removal
 * always goes through a confirmation dialog, and the title-bar button moves on to the confirmation
 * screen.
 */
package no.welralor.fixit.activity.product

import android.app.AlertDialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import kotlin.math.min

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.model.vo.Booking
import no.welralor.fixit.model.vo.ImageOwner
import no.welralor.fixit.model.vo.ShopItem
import no.welralor.fixit.util.NumberUtil
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.widget.StoredImageView

class ProductCartActivity: AbstractProductBookingActivity() {

    var listView: ListView? = null
    /**
     * Rebuilt on every onResume; removeProduct notifies it so that removed rows disappear.
     */
    var listAdapter: ArrayAdapter<Booking.ProductBooking>? = null
    /**
     * Footer label for the cart total, written only by updateCart.
     */
    var totalTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_cart)

        val titleText = findViewById<TextView>(R.id.title_bar_title)
        val descText = findViewById<TextView>(R.id.title_bar_desc)

        titleText.setText(R.string.product_cart_title)
        descText.text = FixITCoreApplication.currSalonName

        titleBarButtonRight = findViewById<Button>(R.id.title_bar_button_right)
        // The same title-bar button is returned again by getNextButton.
        titleBarButtonRight!!.setSafeClickListener {
            saveButtonClicked()
        }

        listView = findViewById<View>(R.id.list_view) as ListView
        // The footer reuses the list-item ids, so these lookups find the first matching views in
        // the activity layout rather than any row.
        val footerText = findViewById<TextView>(R.id.list_item_main_text)
        footerText.text = getString(R.string.product_cart_footer)
        totalTextView = findViewById<View>(R.id.list_item_sub_text) as TextView
    }

    override fun onResume() {
        super.onResume()

        // ArrayAdapter keeps a reference to the list it is given, not a copy, so rows reflect the
        // booking's list each time the adapter is notified.
        val products: MutableList<Booking.ProductBooking> = booking!!.products

        listAdapter = object : ArrayAdapter<Booking.ProductBooking>(
            this@ProductCartActivity,
            R.layout.product_cart_list_item,
            R.id.list_item_main_text,
            products
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

                // The superclass inflates or recycles the row and writes the item's toString into
                // list_item_main_text; the lines below fill in the remaining views.
                val v: View = super.getView(position, convertView, parent)
                val item: Booking.ProductBooking? = getItem(position)

                val removeButton = v.findViewById<View>(R.id.list_item_remove_button)
                val decrementButton = v.findViewById<View>(R.id.list_item_decrement_button)
                val incrementButton = v.findViewById<View>(R.id.list_item_increment_button)
                val desc = v.findViewById<TextView>(R.id.list_item_sub_text)
                val amount = v.findViewById<TextView>(R.id.product_cart_list_item_amount)
                val image = v.findViewById<StoredImageView>(R.id.list_item_image)
                val priceText = v.findViewById<TextView>(R.id.list_item_price_text)

                image.setImageOwner(item!!.item as ImageOwner?)
                var price =  NumberUtil.getFormattedCurrency(item.item!!.price)
                // The unit price gets a per-piece suffix.
                desc.text = if (price != null) "$price per stk." else price
                amount.text = item.amount.toString() + ""
                // Shows the row total, which changes with the amount, as opposed to the unit price
                // shown in desc.
                priceText.text = "" + NumberUtil.getFormattedCurrency(item.totalPrice)
                removeButton.setSafeClickListener {
                    removeProduct(
                        item.item!!
                    )
                }
                // At amount 1, decrementing goes through the removal dialog instead of dropping to
                // zero. For example, amount 1 opens the dialog, while amount 3 becomes 2 and only
                // this row's text is rewritten, without notifying the adapter.
                decrementButton.setSafeClickListener {
                    val a = item.amount
                    if (a == 1) {
                        removeProduct(
                            item.item!!
                        )
                    } else {
                        val newAmount = booking!!.decrementProduct(
                            item.item!!
                        )
                        amount.text = "" + newAmount
                        priceText.text = "" + NumberUtil.getFormattedCurrency(item.totalPrice)
                        updateCart()
                        // Increment is checked again because lowering the amount can change what
                        // canAddProduct allows.
                        decrementButton.isEnabled = item.amount > 0
                        incrementButton.isEnabled = booking!!.canAddProduct(
                            item.item!!
                        )
                    }
                }
                // Enabled states are set on every getView call, because a recycled convertView may
                // still carry the states of another item.
                v.findViewById<View>(R.id.list_item_decrement_button).isEnabled = item.amount > 0
                incrementButton.isEnabled = booking!!.canAddProduct(
                    item.item!!
                )
                // Mirrors the decrement path: it updates the booking, then this row's amount and
                // price, then the cart total, then both button states.
                incrementButton.setSafeClickListener {
                    val newAmount = booking!!.incrementProduct(
                        item.item!!
                    )
                    amount.text = "" + newAmount
                    priceText.text = "" + NumberUtil.getFormattedCurrency(item.totalPrice)
                    updateCart()
                    decrementButton.isEnabled = item.amount > 0
                    incrementButton.isEnabled = booking!!.canAddProduct(
                        item.item!!
                    )
                }

                // Swipe-to-remove listener; created but not attached to the row
                val onTouchListener = object: View.OnTouchListener {
                    private var dx = 0f
                    var initialX:Float = 0f
                    var isHide : Boolean? = false
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        if (initialX == 0f) {
                            initialX = v.getX()
                        }

                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> dx = v.getX() - event.rawX

                            MotionEvent.ACTION_MOVE -> {
                                val endX = event.rawX + dx
                                val finalX = min(endX, 0f)
                                v.animate()
                                    .x(finalX)
                                    .setDuration(0L)
                                    .start()
                            }

                            MotionEvent.ACTION_UP -> {
                                isHide = initialX * 0.3 < v.getX()
                                if (isHide!!) {
                                    v.animate()
                                        .x(-v.measuredWidth.toFloat())
                                        .setDuration(100L)
                                        .start()
                                    removeProduct(
                                        item.item!!
                                    )
                                } else {
                                    v.animate()
                                        .x(initialX)
                                        .setDuration(100L)
                                        .start()

                                }
                            }

                            else -> return false
                        }
                        return true
                    }
                }

                return v
            }
        }
        listView?.adapter = listAdapter
        // Shows the total immediately, before any row is touched.
        updateCart()
    }

    /**
     * The booking changes only when the positive button is pressed; cancelling or dismissing the
     * dialog leaves the cart as it was.
     */
    protected fun removeProduct(item: ShopItem) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Vil du fjerne denne varen?").setCancelable(true)
            .setNegativeButton(
                "Avbryt"
            ) { dialog, id -> dialog.dismiss() }
            .setPositiveButton(
                "Fjern"
            ) { dialog, id ->
                dialog.dismiss()
                booking!!.removeProduct(item)
                // Redraws the list so the removed product's row no longer appears.
                listAdapter?.notifyDataSetChanged()
                updateCart()
            }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Every cart change is written to the booking as it happens, so there is nothing left to copy
     * here.
     */
    override fun setValuesInBookingObject() {
        // NOP
    }

    /**
     * Lets the superclass do its own refresh first, then writes the formatted total product price
     * into the footer.
     */
    override fun updateCart() {
        super.updateCart()

        val formattedTotalPrice = NumberUtil.getFormattedCurrency(booking!!.totalProductPrice)

        totalTextView?.text = formattedTotalPrice
    }

    /**
     * Once the cart is accepted, the next step is the booking confirmation screen.
     */
    override fun loadNextStep() {
        startConfirmationActivity(this)
    }

    /**
     * This screen is the cart itself, so it supplies no cart button and, below, no product count
     * label.
     */
    override fun getProductCartButton(): Button? {
        return null
    }

    /**
     * Looked up again by id, which gives the same view stored in titleBarButtonRight during
     * onCreate.
     */
    override fun getNextButton(): Button {
        return findViewById<Button>(R.id.title_bar_button_right)
    }

    override fun initWindowFeature() {
        // NOP
    }

    override fun getProductCountLabel(): TextView? {
        return null
    }

}
