/*
 * Holds one treatment as read from JSON by Gson, together with price and description text for
 * display, and groups or filters lists of treatments in its companion object. The public
 * sortTreatments builds a list of TreatmentItemView entries in three layers: category groups, then
 * a favourites section at the front, then a popular section after it, and finally an optional
 * extra-text item at the end. hasEmployeeID, and so treatmentsForEmployeeWithID, calls parseEmpl,
 * which overwrites employeeIDs from the keys of employeeIDsWithPrice. Grouping also changes its
 * input, because a null category becomes an empty string on the treatment itself.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentItemView
import no.welralor.fixit.util.NumberUtil
import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

data class  Treatment constructor(
        @SerializedName("TreatmentID") var treatmentID: String? = null
        , @SerializedName("Name") var name: String? = null
        , @SerializedName("Minutes") var minutes: Int = 0
        , @SerializedName("Category") var category: String? = null
        , @SerializedName("EmployeeIDs") var employeeIDs: MutableList<String>? = null
        , @field:SerializedName("EmployeeIDsWithPrice") var employeeIDsWithPrice: HashMap<String, BigDecimal>? = null
        , @SerializedName("Description") var description: String? = null
        , @SerializedName("Price") var price: BigDecimal? = null
        , @SerializedName("HasBought") var hasBought: Boolean = false
        , var isSelected: Boolean = false

        , var isShowPrice: Boolean = true
        , var isShowCategory: Boolean = false
        , var isPulsate: Boolean = false

        , @SerializedName("Media") var media: List<MediaProduct>? = ArrayList()
        , @SerializedName("NotBookable") var notBookable: Boolean = false
        , @SerializedName("NotBookableText") var notBookableText: String = ""
):  Serializable {

        /**
         * A price for this employee in employeeIDsWithPrice comes first, with the prefix "kr ".
         * Otherwise a positive base price gets the prefix "fra kr ", and anything else shows as
         * zero. For example, with the map {"e1": 450} and price 300, id "e1" uses 450, while id
         * "e2" uses "fra kr " and 300.
         */
        fun getFormattedPriceByEmployeeId(id: String?) : String {
                val price = employeeIDsWithPrice?.get(id)
                return if (price != null){
                        "kr " + NumberUtil.getFormattedCurrency(price, true, false)
                } else if (this.price?:0.toBigDecimal() > 0.toBigDecimal()){
                        "fra kr " + NumberUtil.getFormattedCurrency(this.price, true, false)
                }else {
                        "kr " + NumberUtil.getFormattedCurrency(0.toBigDecimal(), true, false)
                }
        }

        /**
         * Falls back from the employee's price to the base price and then to zero, so it never
         * actually returns null despite the nullable type.
         */
        fun getPriceByEmployeeId(id: String?) : BigDecimal? {
                return employeeIDsWithPrice?.get(id) ?: price ?: 0.toBigDecimal()
        }

        // Rebuilds EmployeeIDs from the keys of EmployeeIDsWithPrice when that map is filled
        fun parseEmpl() {
                // Runs only when the map has at least one entry, so an employeeIDs list that came
                // from JSON stays as it is when the map is null or empty. The keys come out in
                // HashMap iteration order.
                if ((employeeIDsWithPrice?.size ?: 0) >= 1) {
                        employeeIDs = ArrayList<String>()
                        employeeIDsWithPrice?.entries?.forEach {
                                employeeIDs?.add(it.key)
                        }
                }
        }

        /**
         * parseEmpl runs on every call, so whenever employeeIDsWithPrice has entries, its keys
         * decide the answer. A null id always gives false.
         */
        fun hasEmployeeID(employeeID: String?): Boolean {
                parseEmpl()
                return employeeID != null && employeeIDs?.contains(employeeID) == true
        }

        @JvmOverloads
        fun getDescriptionWithPrice(showPrice: Boolean , lineSeparator: String = "\n") : String? {
                // An empty description is treated the same as a missing one.
                var s = if (description?.isEmpty() == false) description else null
                // toInt() drops the fraction, so a price of 0.50 counts as zero and no price line
                // is added.
                if(showPrice && ((price?.toInt()?: 0) > 0)) {
                        var priceString = NumberUtil.getFormattedCurrency(price)
                        if (priceString?.isNotEmpty() == true) {
                                priceString = "Fra kr: $priceString"
                                // The price goes before the description with two separators
                                // between them, for example "Fra kr: X\n\nWash". With no
                                // description, the price line stands alone.
                                s = if (s != null){
                                        priceString + lineSeparator + lineSeparator + s
                                }else priceString
                        }
                }
                return s
        }

        /**
         * Looks only at the first media item and returns it only when its type is "image". A null
         * list gives null from the comparison. An empty list throws, and the catch turns that into
         * null.
         */
        fun findImageMedia() : MediaProduct? {
                try {
                        if (  media?.get(0)?.type == "image")
                                return  media?.get(0)!!
                }catch ( e: Exception) {}
                return  null
        }

        companion object{

                /**
                 * Builds this order: favourites section, popular section, category groups in the
                 * order they first appear, then the extra-text item. The recommended list only
                 * chooses which branch runs; none of its treatments are added to the result.
                 */
                fun sortTreatments(employeeTreatments: List<Treatment>?
                                   , favouriteTreatments: List<Treatment>?
                                   , popularTreatments: List<Treatment>?
                                   , recommendedTreatments: List<Treatment>?
                                   , extraTextTreatments: String? = null) : MutableList<TreatmentItemView> {

                        // Both branches that include favourites end in the same call. Passing null
                        // for favourites when they are empty gives the same result as passing the
                        // empty list, because the helper skips empty favourites either way.
                        var list : MutableList<TreatmentItemView> = if ((recommendedTreatments?.size ?: 0 > 0)){
                                if ((favouriteTreatments?.size?: 0) > 0) {
                                        sortTreatments(employeeTreatments, popularTreatments, favouriteTreatments)
                                } else sortTreatments(employeeTreatments, popularTreatments, null)
                        } else sortTreatments(employeeTreatments, popularTreatments, favouriteTreatments)


                        // The extra-text entry has an empty name and is marked with
                        // extraTextTreatmentsCategory, so it always ends up last.
                        if (extraTextTreatments?.isNotEmpty() == true) {
                                list.add(TreatmentItemView(name = "", extraTextTreatments = extraTextTreatments, extraTextTreatmentsCategory = true))
                        }

                        return list
                }

                /**
                 * The favourites helper must run first. When favourites are present it has already
                 * put them at index 0, so index 1 exists and the popular section lands right after
                 * them. Without favourites, the popular section goes to the front.
                 */
                private fun sortTreatments(employeeTreatments: List<Treatment>? , popularTreatments: List<Treatment>?, favouriteTreatments: List<Treatment>?) : MutableList<TreatmentItemView>{
                        val list: MutableList<TreatmentItemView> = sortTreatments(employeeTreatments, favouriteTreatments)

                        if (popularTreatments?.size?: 0 > 0) {
                                val popularItem = TreatmentItemView(name = "POPULÆRE BEHANDLINGER", treatments = popularTreatments, popularCategory = true)
                                if ((favouriteTreatments?.size?: 0) > 0){
                                        list?.add(1, popularItem)
                                } else {
                                        list?.add(0, popularItem)
                                }
                        }
                        return list
                }

                /**
                 * Favourites are put in front of all category groups.
                 */
                private fun sortTreatments(employeeTreatments: List<Treatment>? , favouriteTreatments: List<Treatment>?) : MutableList<TreatmentItemView>{
                        val list: MutableList<TreatmentItemView> = sortTreatments(employeeTreatments)

                        if ((favouriteTreatments?.size?: 0) > 0) {
                                val item = TreatmentItemView(name = "MINE FAVORITTBEHANDLINGER", treatments = favouriteTreatments , favouriteCategory = true)
                                list?.add(0, item)
                        }
                        return list
                }

                /**
                 * Groups treatments by category with a linear search of the groups built so far.
                 * For example, treatments with categories A, B and A give [A: t1, t3] and [B: t2].
                 */
                fun sortTreatments(employeeTreatments: List<Treatment>?) : MutableList<TreatmentItemView> {
                        var mutableList: MutableList<TreatmentItemView> = ArrayList()

                        employeeTreatments?.let {
                                for (treatment in it) {
                                        // Null categories become "" on the input treatment itself,
                                        // so uncategorised treatments share one group named "".
                                        if (treatment.category == null) { treatment.category = "" }

                                        var foundItem: TreatmentItemView? = null
                                        for (item in mutableList) {
                                                if (item.name != null) { if (item.name == treatment.category) {foundItem = item; break;} }
                                        }
                                        if (foundItem == null) {
                                                foundItem = TreatmentItemView(name = treatment.category)
                                                mutableList.add(foundItem)
                                        }

                                        // The treatment is added only when the group's treatments
                                        // list is a MutableList. Otherwise the cast gives null and
                                        // the treatment is left out.
                                        foundItem?.let {
                                                (it.treatments as? MutableList)?.let { mutableList ->
                                                        mutableList.add(treatment)
                                                }
                                        }
                                }
                        }
                        return mutableList
                }

                /**
                 * Returns an empty list, not null, when either argument is null. Each treatment it
                 * checks has parseEmpl applied as a side effect.
                 */
                fun treatmentsForEmployeeWithID(theEmployeeID: String?, treatmentsArr: List<Treatment>?): List<Treatment>? {
                        val foundTreatmentsArr: MutableList<Treatment> = ArrayList()
                        if (treatmentsArr != null && theEmployeeID != null) {
                                for (treatment in treatmentsArr) {
                                        if (treatment.hasEmployeeID(theEmployeeID)) {
                                                foundTreatmentsArr.add(treatment)
                                        }
                                }
                        }
                        return foundTreatmentsArr
                }

                /**
                 * Results follow the order of treatmentsArr, not treatmentIDs. Every matching
                 * treatment is kept, including duplicates.
                 */
                fun treatmentsWithTreatmentIDs(treatmentIDs: List<String>?, treatmentsArr: List<Treatment>?): List<Treatment> {
                        val foundTreatmentsArr: MutableList<Treatment> = ArrayList()
                        if (treatmentsArr != null && treatmentIDs != null) {
                                for (treatment in treatmentsArr) {
                                        if (treatmentIDs.contains(treatment.treatmentID)) {
                                                foundTreatmentsArr.add(treatment)
                                        }
                                }
                        }
                        return foundTreatmentsArr
                }

                /**
                 * Returns the matching IDs in treatmentsArr order. A treatment with a null ID is
                 * skipped.
                 */
                fun treatmentsIDsContainedInArray(treatmentIDs: List<String>?,
                                                  treatmentsArr: List<Treatment>?): List<String> {
                        val foundTreatmentsArr: MutableList<String> = ArrayList()
                        if (treatmentsArr != null && treatmentIDs != null) {
                                for (treatment in treatmentsArr) {
                                        val treatmentID: String? = treatment.treatmentID
                                        if (treatmentIDs.contains(treatmentID)) {
                                                if (treatmentID != null) {
                                                        foundTreatmentsArr.add(treatmentID)
                                                }
                                        }
                                }
                        }
                        return foundTreatmentsArr
                }

                /**
                 * Returns positions in treatmentsArr. For example, IDs ["b"] against treatments a,
                 * b, c give [1].
                 */
                fun indexesOfTreatmentsWithTreatmentIDs(treatmentIDs: List<String>?, treatmentsArr: List<Treatment>?): List<Int> {
                        val foundTreatmentsIndexesArr: MutableList<Int> = ArrayList()
                        if (treatmentIDs != null && treatmentsArr != null) {
                                var i = 0
                                for (treatment in treatmentsArr) {
                                        val treatmentID: String? = treatment.treatmentID
                                        if (treatmentIDs.contains(treatmentID)) {
                                                foundTreatmentsIndexesArr.add(i)
                                        }
                                        i++
                                }
                        }
                        return foundTreatmentsIndexesArr
                }

                /**
                 * Returns the first treatment whose ID matches, or null when nothing matches or an
                 * argument is null.
                 */
                fun treatmentWithTreatmentID(aTreatmentID: String?, treatmentsArr: List<Treatment>?): Treatment? {
                        if (aTreatmentID != null && treatmentsArr != null) {
                                for (treatment in treatmentsArr) {
                                        if (aTreatmentID == treatment.treatmentID) {
                                                return treatment
                                        }
                                }
                        }
                        return null
                }

                /**
                 * Joins the names, trimmed of spaces and control characters, with the separator. A
                 * separator is still added for a treatment with a null name, so [" Cut ", null
                 * name, "Wash"] with ", " gives "Cut, , Wash". A null list gives "".
                 */
                fun treatmentsStringForTreatments(currentTreatments: List<Treatment>?, separator: String): String? {
                        var treatmentsString = ""
                        if (currentTreatments != null) {
                                var i = 0
                                for (treatment in currentTreatments) {
                                        if (i != 0) {
                                                treatmentsString += separator
                                        }
                                        if (treatment != null && treatment.name != null) {
                                                treatmentsString += treatment.name?.trim { it <= ' ' }
                                        }
                                        i++
                                }
                        }
                        return treatmentsString
                }

        }

}
