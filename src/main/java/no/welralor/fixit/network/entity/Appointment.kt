/*
 * Holds one appointment as mapped from API JSON by Gson through the SerializedName keys, plus
 * client-side fields, and derives display, calendar and booking data from it. Items count as
 * treatments when their time is above zero and as products otherwise, and that split drives the
 * total duration, the status text, the grouping into list rows and the cancel rule. Calendar
 * entries are written through CalendarAccessor, and the event id is saved in app settings under
 * "CalendarEvent_" plus the appointment id, so addToCalendar must run before updateToCalendar or
 * removeFromCalendar can find an entry. The status is an int code from the companion, mapped to a
 * label and a drawable.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.text.TextUtils
import java.io.Serializable
import java.math.BigDecimal
import java.util.Calendar
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.model.CalendarAccessor
import no.welralor.fixit.util.DateUtil
import org.joda.time.DateTime

/**
 * Both lockedOnEmployee, which comes from the API, and isLockedOnEmployee, which the client sets,
 * exist, but only isLockedOnEmployee is read in this class, by calendarDescription. The String
 * field Site is compared by isFutureTreatmentAppointment, while the site object supplies the name,
 * id and cancel hours.
 */
data class Appointment(
    // API fields
    @SerializedName("AppointmentID") var appointmentID: String? = null,
    var Site: String? = null,
    @SerializedName("EmployeeID") var employeeID: String? = null,
    @SerializedName("EmployeeFirstName") var employeeFirstName: String? = null,
    @SerializedName("Date") var date: DateTime? = null,
    @SerializedName("Items") var items: ArrayList<Item>? = null,
    @SerializedName("Price") var price: BigDecimal? = null,
    @SerializedName("History") var history: Boolean = false,
    @SerializedName("LockedOnEmployee") var lockedOnEmployee: Boolean? = false,
    @SerializedName("BonusEarned") var bonusEarned: Int = 0,
    @SerializedName("BonusUsed") var bonusUsed: Int = 0,
    @SerializedName("TimebokBesokID") var timebokBesokID: String? = null,
    @SerializedName("PointsLeft") var pointsLeft: Int = 0,
    @SerializedName("ReferenceId") var referenceId: String? = null,
    @SerializedName("Status") var status: Int = 0,
    @SerializedName("PickUpDeadline") var pickUpDeadline: String? = null,
    @SerializedName("Comment") var comment: String? = null,
    @SerializedName("Campaigns") var campaigns: HashMap<String, Int>? = null,
    @SerializedName("PickupMoved") var pickupMoved: Boolean = false,
    @SerializedName("CanRate") var canRate: Boolean = false,
    @SerializedName("Rating") var rating: Int? = 0,
    val imageUrlBefore: String? = null,
    val imageUrlAfter: String? = null,

    // Extra fields
    var other: ArrayList<Item>? = null,
    var appointmentRating: RatingEntity? = null,
    var isLockedOnEmployee: Boolean = false,
    var site: Site? = null

) : Serializable {

    // One line of an appointment, either a treatment or a product, which getGroupedItems also
    // reuses for header and footer rows by setting type and name.
    data class Item(
        // API fields
        @SerializedName("Id") var id: String? = null,
        @SerializedName("Name") var name: String? = null,
        @SerializedName("Time") var time: Int = 0,
        @SerializedName("Amount") var amount: Int = 0,
        @SerializedName("Price") var price: BigDecimal? = null,
        @SerializedName("NormalPrice") var normalPrice: BigDecimal? = null,
        @SerializedName("BonusEarned") var bonusEarned: Int = 0,
        @SerializedName("BonusUsed") var bonusUsed: Int = 0,
        @SerializedName("IsDonation") var isDonation: Boolean = false,

        // Extra fields
        var type: Int = TYPE_ITEM,
        var `object`: Any? = null,
        var value: String? = null,
        var isBonus: Boolean = false,
        var isSum: Boolean = false
    ) : Serializable {
        // Extra fields
        var isHeader: Boolean = false
        var isT: Boolean = false
        var isTP: Boolean = false

        // Every item starts as a plain item, whatever type was passed in
        init {
            type = TYPE_ITEM
        }

        /**
         * Can go negative when more bonus was used than earned, for example 10 earned and 15 used
         * gives -5.
         */
        val bonusBalance: Int
            get() = bonusEarned - bonusUsed

        val isBonusWithdrawal: Boolean
            get() = price != null && price!!.toDouble() == 0.0 && bonusUsed != 0

        val isTreatment: Boolean
            get() = this.time > 0

        /**
         * An item with zero time and a null or empty id is neither a treatment nor a product.
         */
        val isProduct: Boolean
            get() = !this.isTreatment && !id.isNullOrEmpty()

        val formattedMinutes: String
            get() { return DateUtil.formatMinutesAsHours(time) }

        /**
         * Row kinds for the list built by getGroupedItems.
         */
        companion object {
            val TYPE_ITEM = 0
            val TYPE_HEADER = 1
            val TYPE_FOOTER = 2
            val TYPE_ITEM_GROUPED = 3
            val TYPE_FOOTER_GROUPED = 4
        }
    }


    data class RatingEntity(
        @SerializedName("Rating") var rating: Int = 0,
        @SerializedName("Date") var date: String? = null,
        @SerializedName("Comment") var comment: String? = null,
        @SerializedName("Answer") var answer: String? = null,
        @SerializedName("IsPublic") var isPublic: Boolean = false,
        @SerializedName("IsHidden") var isHidden: Boolean = false
    ) : Serializable


    // Sums item minutes, so items of 30 and 45 minutes give 75; a null items list gives 0.
    val totalTime: Int
        get() {
            var totalTime = 0
            for (item in items.orEmpty()) {
                totalTime += item.time
            }
            return totalTime
        }

    val bonusBalance: Int
        get() = bonusEarned - bonusUsed

    // Builds a new wrapper on each read, so changes to the appointment show through it.
    val timebokBesokImageOwner: TimebokBesokImageOwner
        get() = TimebokBesokImageOwner(this)

    val beforeAfterImageOwner: BeforeAfterImageOwner
        get() = BeforeAfterImageOwner(this)

    val sharingSiteURL: String?
        get() = if (site != null) "" else null

    // Start is the appointment date, or the epoch when the date is null, and the end adds
    // totalTime minutes, so a 14:00 start with 75 minutes of items ends at 15:15. A null location
    // is passed on as an empty string.
    val calendarIntent: Intent
        get() {
            val cal1 = DateUtil.getCalendar()
            cal1.time = java.util.Date(date?.millis ?: 0L)
            val cal2 = DateUtil.getCalendar()
            cal2.time = java.util.Date(date?.millis ?: 0L)
            cal2.add(Calendar.MINUTE, totalTime)
            return getCalendarIntentICS(
                cal1, cal2,
                calendarTitle, calendarDescription, calendarLocation.orEmpty())
        }

    private val calendarTitle: String
        get() = "Time hos " + site?.name

    private val calendarDescription: String
        get() = if (isLockedOnEmployee) "Ansatt: $employeeFirstName" else ""

    private val calendarLocation: String?
        get() = site?.name

    // Copies this appointment into a new Booking whose three date fields are set to the current
    // time, not to the appointment date. The campaigns and items lists must be non-null here,
    // because both are dereferenced with !!.
    val booking: Booking
        get() {
            val booking = Booking()

            booking.appointmentID = appointmentID
            booking.customerID = FixITCoreApplication.getCustomerID()
            booking.siteID = site?.siteID
            booking.site = site

            // A non-empty employee id locks the booking to that single employee; otherwise
            // employeesIds and lockedOnEmployee are left as Booking sets them.
            if (!TextUtils.isEmpty(employeeID)) {
                val employees = ArrayList<String?>()
                employees.add(employeeID!!)
                booking.employeesIds = employees
                booking.lockedOnEmployee = true
            }

            booking.bookingStarted = DateTime()
            booking.selectedDate = DateTime()
            booking.date = DateTime()
            val treatments = ArrayList<String?>()
            // Only treatments with a usable id are carried over as treatment ids; products travel
            // through campaigns below.
            for (item in items.orEmpty()) {
                if (item.isTreatment && !item.id.isNullOrEmpty()) {
                    treatments.add(item.id.orEmpty())
                }
            }
            booking.treatmentsIds = treatments

            // Each campaign entry maps an item id to an amount. The product starts at price zero
            // and takes price and name from the matching appointment item, with the last match
            // winning, so a campaign id with no matching item is booked at zero price without a
            // name.
            for (itemId in campaigns!!.keys) {
                val itemAmount = campaigns!![itemId]!!
                val item = Product()
                item.id = itemId
                item.price = BigDecimal(0)

                for (itemSummary in items!!) {
                    if (itemSummary.id == itemId) {
                        item.price = itemSummary.price
                        item.name = itemSummary.name
                    }
                }
                booking.setProductAmount(item, itemAmount)
            }

            booking.comment = comment

            return booking
        }

    // Returns null for any code without a branch, including STATUS_TREATMENT_PICKED and
    // STATUS_NORMAL when history is false.
    val statusText: String?
        get() {
            if (status == STATUS_TREATMENT_BOOKED) {
                return "Time bestilt"
            } else if (status == STATUS_PRODUCT_BOOKED) {
                return "Ordre klargjøres"
            } else if (status == STATUS_PRODUCT_READY) {
                return "Klar for henting"
            } else if (status == STATUS_PRODUCT_NOT_PICKED_UP) {
                return "Vare uavhentet"
            } else if (status == STATUS_TREATMENT_NOT_MET) {
                return "Kansellert - ikke møtt"
            } else if (status == STATUS_TREATMENT_CANCELLED || status == STATUS_PRODUCT_CANCELLED) {
                return "Avbestilt"
            } else if (status == STATUS_PRODUCT_SOLD) {
                return "Hentet"
            } else if (status == STATUS_TREATMENT_DONE) {
                return "Fullført"
            } else if (status == STATUS_NORMAL && history) {
                return if (hasTreatments()) "Fullført" else "Hentet"
            }
            return null
        }

    // Booked treatments and ready products share one drawable, and every code without a branch,
    // such as done, sold or normal, falls back to the bonus background.
    val statusBackgroundResource: Int
        get() {
            if (status == STATUS_TREATMENT_BOOKED || status == STATUS_PRODUCT_READY) {
                return R.drawable.status_background_ready
            } else if (status == STATUS_PRODUCT_BOOKED) {
                return R.drawable.status_background_booked
            } else if (status == STATUS_PRODUCT_NOT_PICKED_UP) {
                return R.drawable.status_background_not_picked_up
            } else if (status == STATUS_TREATMENT_NOT_MET
                    || status == STATUS_TREATMENT_CANCELLED
                    || status == STATUS_PRODUCT_CANCELLED) {
                return R.drawable.status_background_cancelled
            }
            return R.drawable.bonus_background
        }

    fun isCancelled(): Boolean {
        return status == STATUS_TREATMENT_CANCELLED || status == STATUS_PRODUCT_CANCELLED
    }

    // Counts only history entries, so a done status on a non-history appointment returns false.
    fun isSuccessfullyCompleted(): Boolean {
        return history && (status == STATUS_PRODUCT_SOLD
                || status == STATUS_TREATMENT_DONE
                || status == STATUS_NORMAL)
    }

    fun hasTreatments(): Boolean {
        items.orEmpty().forEach { item ->
            if (item.isTreatment) {
                return true
            }
        }
        return false
    }

    // Rebuilds the field other on each call and sets the type of the shared Item objects in place,
    // so rows from an earlier call change too. The items list must be non-null. With a 30-minute
    // treatment and one product on a non-history appointment the result is header, treatment,
    // footer with 30 minutes, header, product, and the last four rows except the headers are
    // grouped. With products only the result is just the products, left as TYPE_ITEM.
    fun getGroupedItems(allCapsHeaders: Boolean): ArrayList<Item>? {
        val items = ArrayList<Item>()
        val treatments = ArrayList<Item>()
        other = ArrayList<Item>()

        var totalMinutes = 0
        // Resets every type first, so a call after an earlier one starts from plain items.
        this.items!!.forEach { item ->
            item.type = Item.TYPE_ITEM

            if (item.isTreatment) {
                totalMinutes += item.time
                treatments.add(item)
            } else {
                other!!.add(item)
            }
        }

        if (treatments.size > 0) {
            // The type is set after construction because the Item init block forces TYPE_ITEM.
            val item = Appointment.Item()
            val treatmentsHeaderText = if (allCapsHeaders) "BEHANDLINGER" else "Behandlinger"
            item.name = treatmentsHeaderText
            item.type = Item.TYPE_HEADER
            items.add(item)

            treatments.forEach { it.type = Item.TYPE_ITEM_GROUPED }
            items.addAll(treatments)

            // Every treatment has time above zero, so totalMinutes is positive whenever this
            // branch runs, and the footer depends only on history.
            if (!history && totalMinutes > 0) {
                val item = Appointment.Item()
                item.name = "Estimert behandlingstid"
                item.time = totalMinutes
                item.type = Item.TYPE_FOOTER_GROUPED
                items.add(item)
            }
        }

        if (other!!.size > 0) {
            // The other header is added, and the others marked as grouped, only when a treatment
            // section sits above them.
            if (treatments.size > 0) {
                val item = Appointment.Item()
                val otherHeaderText = if (allCapsHeaders) "ANNET" else "Annet"
                item.name = otherHeaderText
                item.type = Item.TYPE_HEADER
                items.add(item)
                for (otherItem in other!!) {
                    otherItem.type = Item.TYPE_ITEM_GROUPED
                }
            }

            items.addAll(other!!)
        }

        return items
    }

    fun canPhotoBeforeImage(): Boolean {
        return !history
    }

    // Only history appointments qualify, and the date must then be non-null. The hour count is
    // truncated by integer division, so 48 hours 59 minutes after the date gives 48 and returns
    // true, while 49 hours gives false.
    fun canPhotoAfterImage(): Boolean {
        if (history) {
            val hours = ((java.util.Date().time - date!!.millis) / 1000 / 3600).toInt()
            return hours < 49
        }
        return false
    }

    fun canMovePickup(): Boolean {
        return false
    }

    // Opens the calendar editor through ACTION_EDIT with the event item MIME type and marks the
    // event as not all-day.
    protected fun getCalendarIntentPreICS(
        beginTime: Calendar,
        endTime: Calendar,
        title: String,
        description: String,
        location: String
    ): Intent {
        val intent = Intent(Intent.ACTION_EDIT)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.timeInMillis)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.timeInMillis)
        intent.putExtra(CalendarContract.Events.ALL_DAY, false)
        intent.putExtra(CalendarContract.Events.TITLE, title)
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description)
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
        return intent
    }

    // Asks the calendar app to insert an event on Events.CONTENT_URI, with start and end in epoch
    // milliseconds.
    protected fun getCalendarIntentICS(
        beginTime: Calendar,
        endTime: Calendar,
        title: String,
        description: String,
        location: String
    ): Intent {
        val intent = Intent(Intent.ACTION_INSERT)
        intent.data = CalendarContract.Events.CONTENT_URI
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.timeInMillis)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.timeInMillis)
        intent.putExtra(CalendarContract.Events.TITLE, title)
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description)
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
        return intent
    }

    // Returns false when no accessor is available, when no event id was saved (-1 is the default),
    // or when updateEntry reports no changed rows.
    fun updateToCalendar(context: Context): Boolean {
        val calendarAccessor = CalendarAccessor.Get.instance(context.contentResolver)

        calendarAccessor?.let {
            val settingsKey = "CalendarEvent_" + appointmentID!!
            val eventId = FixITCoreApplication.getSettings().getLong(settingsKey, -1)

            if (eventId != -1L) {
                // The duration is passed as totalTime times 60, so 75 minutes becomes 4500
                // seconds.
                val result = it.updateEntry(eventId,
                        java.util.Date(date?.millis ?: 0L),
                        totalTime * 60,
                        calendarTitle,
                        calendarDescription,
                        calendarLocation)

                if (result > 0) {
                    return true
                }
            }
        }

        return false
    }

    // addEntry returning -1 is taken as failure and nothing is saved. On success the id is written
    // with commit, which writes before returning, so a later update or remove in the same run
    // reads it.
    fun addToCalendar(context: Context, calendarId: Long): Boolean {
        var calendarAccessor = CalendarAccessor.Get.instance(context.contentResolver)

        calendarAccessor?.let {
            val eventId = it.addEntry(calendarId,
                    java.util.Date(date?.millis ?: 0L),
                    totalTime * 60,
                    calendarTitle,
                    calendarDescription,
                    calendarLocation)

            if (eventId == -1L) {
                return false
            }

            val editor = FixITCoreApplication.getSettings().edit()
            editor.putLong("CalendarEvent_" + appointmentID!!, eventId).commit()
            return true
        }

        return false
    }

    // The saved id is removed only after a delete that reports at least one row, so after a failed
    // delete the id stays for another try.
    fun removeFromCalendar(context: Context): Boolean {
        val calendarAccessor = CalendarAccessor.Get.instance(context.contentResolver)

        calendarAccessor?.let {
            val settingsKey = "CalendarEvent_" + appointmentID!!
            val eventId = FixITCoreApplication.getSettings().getLong(settingsKey, -1)

            if (eventId != -1L) {
                val result = calendarAccessor.deleteEntry(eventId)

                if (result > 0) {
                    FixITCoreApplication.getSettings().edit().remove(settingsKey).commit()
                    return true
                }
            }
        }

        return false
    }

    // Returns true when the current status equals any argument; with no arguments it returns
    // false.
    fun hasStatus(vararg statuses: Int): Boolean {
        for (status in statuses) {
            if (this.status == status) {
                return true
            }
        }
        return false
    }

    // Product-only appointments can always be cancelled. Otherwise the cutoff is the date plus the
    // site's cancel hours, with null read as 0, so a 10:00 appointment with 2 configured hours can
    // be cancelled while the current time is before 12:00. site must be non-null when there are
    // treatments.
    fun canCancel(): Boolean {
        if (!hasTreatments()) {
            return true
        }
        val cancelationHoursConfig = site!!.cancelationHoursConfig
        val validDate = DateUtil.getCalendar()
        validDate.time = java.util.Date(date?.millis ?: 0L)
        validDate.add(Calendar.HOUR_OF_DAY, cancelationHoursConfig ?: 0)

        return validDate.after(DateUtil.getCalendar())
    }

    // Both dates are truncated to midnight, so an appointment earlier today still counts as today
    // or later. The site test uses the String field Site, not site.siteID.
    fun isFutureTreatmentAppointment(siteID: String): Boolean {
        val today = DateUtil.getCalendar()
        today.time = java.util.Date()
        today[Calendar.HOUR_OF_DAY] = 0
        today[Calendar.MINUTE] = 0
        today[Calendar.SECOND] = 0
        today[Calendar.MILLISECOND] = 0

        val appointmentDate = DateUtil.getCalendar()
        appointmentDate.time = java.util.Date(date?.millis ?: 0L)
        appointmentDate[Calendar.HOUR_OF_DAY] = 0
        appointmentDate[Calendar.MINUTE] = 0
        appointmentDate[Calendar.SECOND] = 0
        appointmentDate[Calendar.MILLISECOND] = 0

        return appointmentDate >= today && !history
                && Site == siteID && hasTreatments()
                && status == STATUS_TREATMENT_BOOKED
    }

    // Picks which id and type identify the images of an appointment. The init blocks and the
    // imageUrl initializer run in order of declaration, so appointment is set before imageUrl is
    // copied from imageUrlBefore.
    class TimebokBesokImageOwner(appointment: Appointment) : Serializable {
        internal var appointment: Appointment

        init {
            this.appointment = appointment
        }

        /**
         * History appointments with a non-empty timebokBesokID use that id; all others, and
         * history entries without it, fall back to appointmentID.
         */
        val imageOwnerID: String?
            get() = if (appointment.history && appointment.timebokBesokID != null && appointment.timebokBesokID != "")
                appointment.timebokBesokID
            else
                appointment.appointmentID


        val imageOwnerType: Int
            get() = 8

        var imageUrl: String? = null

        init {
            imageUrl = appointment.imageUrlBefore
        }
    }

    // As a data class, two owners are equal when their appointments are equal by the Appointment
    // data class fields.
    data class BeforeAfterImageOwner(internal var appointment: Appointment) : Serializable

    // Treatment statuses use codes 1 to 5 and product statuses 11 to 15, with 0 as the normal
    // code; statusText and statusBackgroundResource map them to a label and a drawable.
    companion object {
        val EXTRA_APPOINTMENT = "no.welralor.fixit.model.vo.Appointment.EXTRA_APPOINTMENT"

        val STATUS_NORMAL = 0
        val STATUS_TREATMENT_BOOKED = 1
        val STATUS_TREATMENT_PICKED = 2
        val STATUS_TREATMENT_DONE = 3
        val STATUS_TREATMENT_NOT_MET = 4
        val STATUS_TREATMENT_CANCELLED = 5
        val STATUS_PRODUCT_BOOKED = 11
        val STATUS_PRODUCT_READY = 12
        val STATUS_PRODUCT_SOLD = 13
        val STATUS_PRODUCT_NOT_PICKED_UP = 14
        val STATUS_PRODUCT_CANCELLED = 15
    }
}
