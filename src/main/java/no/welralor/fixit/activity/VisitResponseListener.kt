/*
 * Fills the visit feed card from a network response. onResponse reads the body and parses it with
 * Gson into a VisitResponse. Unless its code is one of three excluded values, it builds a
 * VisitsFeedController on the UI thread, and that controller's callbacks send each button to an
 * appointment, booking, rating or own-visits screen. The inflated view replaces whatever
 * visitsFeedHolder held before. A missing visit, an error response or an I/O failure hides the
 * holder instead.
 */
package no.welralor.fixit.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout

import java.io.IOException

import no.welralor.fixit.R
import no.welralor.fixit.activity.appointment.AppointmentRatingActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.model.GsonSingleton
import no.welralor.fixit.model.vo.Appointment
import no.welralor.fixit.modelnew.response.VisitResponse
import no.welralor.fixit.network.Network
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.VisitsFeedController
import no.welralor.fixit.util.analytics

import okhttp3.Response

class VisitResponseListener(private val activity: MainActivity) : Network.OnResponseListener {

  override fun onResponse(response: Response?) {
    // A body can be read only once. A null response or body leaves the holder as it was, neither
    // shown nor hidden.
    val str = response?.body?.string()
    if (str != null) {
      // Malformed JSON makes fromJson throw, and nothing in this method catches it.
      val visitResponse = GsonSingleton.instance.fromJson(str, VisitResponse::class.java)
      // No feed is shown for these response codes
      if (visitResponse.code != 706 &&
        visitResponse.code != 723 &&
        visitResponse.code != 745
      ) {
        // For an excluded code nothing is posted, so the holder keeps its earlier contents and
        // visibility.
        activity.runOnUiThread {
          if (visitResponse.visit != null) {
            val visitsFeedController =
              VisitsFeedController(
                activity,
                visitResponse.visit,
                object : VisitsFeedController.VisitsFeedListener {
                  override fun onNextVisitMainButtonClick() {
                    // Opens the appointment named in actionParameters. If visit or its parameters
                    // are missing, null is passed to openAppointment.
                    activity.openAppointment(visitResponse?.visit?.actionParameters?.appointmentId)
                  }

                  override fun onMineBesokButtonClick() {
                    analytics.send(ActionAnalyticType.booking_home_visitFeed_bookAppointment, "Book suggested appointment")
                    activity.openMineBesok()
                  }

                  override fun onGratitudeMainButtonClick() {
                    // The gratitude, recommendation, suggestion and first-order buttons all take
                    // this same path: treatmentIds and employeeId, either of which may be null, go
                    // to startBookingWithExtra.
                    val treatmentIds = visitResponse.visit?.actionParameters?.treatmentIds
                    val employeeId = visitResponse.visit?.actionParameters?.employeeId
                    BookingFlowNavigator.startBookingWithExtra(activity, treatmentIds, employeeId)
                  }

                  override fun onGratitudeRateButtonClick() {
                    // employeeId and siteId are stored on the activity first, and the appointment
                    // then reads them back from there, so the activity keeps them after the rating
                    // screen opens.
                    activity.employeeId = visitResponse.visit?.actionParameters?.employeeId
                    activity.siteId = visitResponse?.visit?.actionParameters?.siteId
                    val appt = Appointment()
                    appt.employeeID = activity.employeeId
                    appt.siteID = activity.siteId
                    // The visitId from actionParameters is used as the appointmentID for the
                    // rating screen.
                    appt.appointmentID = visitResponse?.visit?.actionParameters?.visitId
                    val intent = Intent(activity, AppointmentRatingActivity::class.java).apply {
                      putExtra("no.welralor.fixit.activity.appointment.AppointmentRatingActivity.EXTRA_APPOINTMENT", appt)
                      // ratingValue is passed as the rating screen's default rating.
                      putExtra("no.welralor.fixit.activity.appointment.AppointmentRatingActivity.EXTRA_DEFAULT_RATING", visitResponse.visit.ratingValue)
                    }
                    activity.startActivity(intent)
                  }

                  override fun onRecommendationMainButtonClick() {
                    val treatmentIds = visitResponse.visit?.actionParameters?.treatmentIds
                    val employeeId = visitResponse.visit?.actionParameters?.employeeId
                    BookingFlowNavigator.startBookingWithExtra(activity, treatmentIds, employeeId)
                  }

                  override fun onSuggesstionMainButtonClick() {
                    val treatmentIds = visitResponse.visit?.actionParameters?.treatmentIds
                    val employeeId = visitResponse.visit?.actionParameters?.employeeId
                    BookingFlowNavigator.startBookingWithExtra(activity, treatmentIds, employeeId)
                  }

                  override fun onFirstOrderMainButtonClick() {
                    val treatmentIds = visitResponse.visit?.actionParameters?.treatmentIds
                    val employeeId = visitResponse.visit?.actionParameters?.employeeId
                    BookingFlowNavigator.startBookingWithExtra(activity, treatmentIds, employeeId)
                  }
                }
              )
            // Errors from inflating the view or looking up the holder are printed and dropped. The
            // holder then keeps its old children and visibility.
            try {
              val view = visitsFeedController.inflateView()
              val visitsFeedHolder = activity.findViewById<FrameLayout>(R.id.visitsFeedHolder)
              // Clearing first makes each new response replace the card instead of adding a second
              // one.
              visitsFeedHolder.removeAllViews()
              visitsFeedHolder.addView(view)
              visitsFeedHolder.visibility = View.VISIBLE
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
          else {
            // A response without a visit hides the holder.
            activity.runOnUiThread {
              val visitsFeedHolder = activity.findViewById<FrameLayout>(R.id.visitsFeedHolder)
              visitsFeedHolder.visibility = View.GONE
            }
          }
        }
      }
    }
  }

  /**
   * An error response hides the feed holder, and its body is not read.
   */
  override fun onError(response: Response?) {
    activity.runOnUiThread {
      val visitsFeedHolder = activity.findViewById<FrameLayout>(R.id.visitsFeedHolder)
      visitsFeedHolder.visibility = View.GONE
    }
  }

  /**
   * A network failure, such as a timeout, hides the holder in the same way.
   */
  override fun onFailure(e: IOException?) {
    activity.runOnUiThread {
      val visitsFeedHolder = activity.findViewById<FrameLayout>(R.id.visitsFeedHolder)
      visitsFeedHolder.visibility = View.GONE
    }
  }
}
