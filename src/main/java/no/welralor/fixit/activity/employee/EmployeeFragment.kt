/*
 * Shows one employee's photo, first name, title and description, and starts the booking flow for
 * that employee when the booking button is tapped. newInstance supplies the employee and an
 * optional existing booking as parcelable arguments, which onCreate reads before onCreateView uses
 * them. Choosing the employee also writes their ID into FixITCoreApplication.otherEmployee before
 * navigating.
 */
package no.welralor.fixit.activity.employee

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.model.vo.Booking
import no.welralor.fixit.model.vo.Employee
import no.welralor.fixit.widget.StoredImageView

class EmployeeFragment : Fragment() {

    /**
     * Read from arguments in onCreate; onCreateView dereferences it with !!, so the fragment must
     * be created through newInstance with an employee.
     */
    internal var employee: Employee? = null
    var booking: Booking? = null

    var buttonClickListener: View.OnClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.employee_booking_button -> {
                // Set before either branch, so the global holds this employee whether or not a
                // booking exists.
                FixITCoreApplication.otherEmployee = employee?.employeeID
                // Without a booking, a new flow starts with an empty array plus the employee and
                // site IDs, and the listener returns early.
                val booking = this.booking ?: run {
                    BookingFlowNavigator.startBookingWithExtra(activity!!, arrayOf(), employee!!.employeeID, employee!!.siteID)
                    return@OnClickListener
                }
                // Replaces any employees already on the booking with this single employee before
                // continuing the flow with it.
                booking?.employeeIDs = arrayListOf(employee!!.employeeID)
                BookingFlowNavigator.startFlowWithBooking(activity!!, booking,  arrayOf(), employee?.employeeID, employee?.siteID)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        employee = arguments?.getParcelable<Employee>(ARG_EMPLOYEE)
        booking = arguments?.getParcelable<Booking>(ARG_BOOKING)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.employee_pager_item, container, false)

        (rootView.findViewById<View>(R.id.image) as StoredImageView).apply {
            resizeType = StoredImageView.ResizeType.DYNAMIC_HEIGHT
            setImageOwner(employee)
        }

        val header = rootView.findViewById<View>(R.id.header) as TextView
        val subHeader = rootView.findViewById<View>(R.id.sub_header) as TextView
        val text = rootView.findViewById<View>(R.id.text) as TextView
        text.transformationMethod = HideReturnsTransformationMethod.getInstance()
        header.text = employee!!.firstName
        subHeader.text = employee!!.title
        text.text = employee!!.description
        rootView.findViewById<View>(R.id.employee_booking_button).setOnClickListener(buttonClickListener)
        return rootView
    }

    companion object {
        private const val ARG_EMPLOYEE = "employee"
        private const val ARG_BOOKING = "booking"

        /**
         * booking defaults to null and is stored as a null parcelable, so onCreate reads it back
         * as null and clicks take the new-booking branch.
         */
        fun newInstance(employee: Employee, booking: Booking? = null): EmployeeFragment {

            val args = Bundle()
            args.putParcelable(ARG_EMPLOYEE, employee)
            args.putParcelable(ARG_BOOKING, booking)

            val fragment = EmployeeFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
