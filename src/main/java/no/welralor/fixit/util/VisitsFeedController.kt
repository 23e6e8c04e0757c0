/*
 * Builds one feed card View for a single Visit. inflateView picks a builder by visit type. Each
 * builder inflates a detached layout, fills its text and image from the Visit, and wires its
 * buttons through setSafeClickListener to one VisitsFeedListener callback. Titles go through
 * setupVisitTitle before they are shown. The only state is the lazily created inflater, so each
 * inflateView call returns a new view that the caller must attach.
 */
package no.welralor.fixit.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import java.security.InvalidParameterException
import no.welralor.fixit.R
import no.welralor.fixit.modelnew.Visit

class VisitsFeedController(private val context: Context, private val visit: Visit,
                           private val visitsFeedListener: VisitsFeedListener) {

    /**
     * The inflater is created on the first inflation and reused for later calls on the same
     * controller.
     */
    private val layoutInflater by lazy { LayoutInflater.from(context) }

    fun inflateView(): View {
        // Any visit type not listed here throws InvalidParameterException instead of returning a
        // view.
        return when (visit.type) {
            Visit.VisitType.NEXT_VISIT -> inflateNextVisitView()
            Visit.VisitType.VISIT_GRATITUDE -> inflateGratitudeView()
            Visit.VisitType.RECOMMENDATION -> inflateRecommendationView()
            Visit.VisitType.SUGGESTION -> inflateSuggestionView()
            Visit.VisitType.FIRST_ORDER -> inflateFirstOrderView()
            else -> throw InvalidParameterException("No such visit type!")
        }
    }

    private fun inflateNextVisitView(): View {
        // With a null root and attachToRoot false, the view is returned unattached, so the caller
        // must add it to a parent.
        val view = layoutInflater.inflate(R.layout.item_bestill_next_visit, null, false)

        // Picasso loads the image asynchronously, so the image can appear after this method has
        // returned the view.
        Picasso.get().load(visit.imageUrl).into(view.findViewById<ImageView>(R.id.image_view))
        view.findViewById<TextView>(R.id.title).text = setupVisitTitle(visit.title)
        view.findViewById<TextView>(R.id.subtitle_3).text = visit.subtitle
        view.findViewById<TextView>(R.id.subtitle_2).text = visit.text
        val buttonDetails = view.findViewById<Button>(R.id.button)
        buttonDetails.text = visit.actionTitle
        buttonDetails.setSafeClickListener {
            visitsFeedListener.onNextVisitMainButtonClick()
        }
        val buttonVisit = view.findViewById<Button>(R.id.mine_besok_button_visit1)
        buttonVisit.setSafeClickListener {
            visitsFeedListener.onMineBesokButtonClick()
        }
        return view
    }

    private fun inflateGratitudeView(): View {
        val view = layoutInflater.inflate(R.layout.item_bestill_gratitude, null, false)

        Picasso.get().load(visit.imageUrl).into(view.findViewById<ImageView>(R.id.image_view))
        view.findViewById<TextView>(R.id.title).text = setupVisitTitle(visit.title)
        view.findViewById<TextView>(R.id.subtitle_3).text = visit.subtitle
        view.findViewById<TextView>(R.id.subtitle_2).text = visit.text
        val buttonRebook = view.findViewById<Button>(R.id.button_1)
        buttonRebook.text = visit.actionTitle
        buttonRebook.setSafeClickListener {
            visitsFeedListener.onGratitudeMainButtonClick()
        }
        val buttonVisitOrRate = view.findViewById<Button>(R.id.button_2)

        // A positive rating means the visit was already rated, so the second button opens the
        // visit list. A ratingValue of 0 or less shows the rate action instead.
        if (visit.ratingValue > 0) {
            buttonVisitOrRate.text = "MINE BESØK"
            buttonVisitOrRate.setSafeClickListener {
                visitsFeedListener.onMineBesokButtonClick()
            }
        } else {
            buttonVisitOrRate.setText(R.string.vurder_besoket)
            buttonVisitOrRate.setSafeClickListener { visitsFeedListener.onGratitudeRateButtonClick() }
        }
        return view
    }

    private fun inflateRecommendationView(): View {
        // Recommendation and suggestion cards share this layout and differ only in the callback of
        // the main button.
        val view = layoutInflater.inflate(R.layout.item_bestill_recommendation_suggestion, null, false)

        Picasso.get().load(visit.imageUrl).into(view.findViewById<ImageView>(R.id.image_view))
        view.findViewById<TextView>(R.id.title).text = setupVisitTitle(visit.title)
        view.findViewById<TextView>(R.id.subtitle_2).text = visit.text
        val button = view.findViewById<Button>(R.id.button)
        button.text = visit.actionTitle
        button.setSafeClickListener {
            visitsFeedListener.onRecommendationMainButtonClick()
        }
        val buttonVisit = view.findViewById<Button>(R.id.mine_besok_button_visit2)
        buttonVisit.setSafeClickListener {
            visitsFeedListener.onMineBesokButtonClick()
        }
        return view
    }

    private fun inflateSuggestionView(): View {
        val view = layoutInflater.inflate(R.layout.item_bestill_recommendation_suggestion, null, false)

        Picasso.get().load(visit.imageUrl).into(view.findViewById<ImageView>(R.id.image_view))
        view.findViewById<TextView>(R.id.title).text = setupVisitTitle(visit.title)
        view.findViewById<TextView>(R.id.subtitle_2).text = visit.text
        val button = view.findViewById<Button>(R.id.button)
        button.text = visit.actionTitle
        button.setSafeClickListener {
            visitsFeedListener.onSuggesstionMainButtonClick()
        }
        val buttonVisit = view.findViewById<Button>(R.id.mine_besok_button_visit2)
        buttonVisit.setSafeClickListener {
            visitsFeedListener.onMineBesokButtonClick()
        }

        return view
    }

    private fun inflateFirstOrderView(): View {
        // This is the only card type that loads no image.
        val view = layoutInflater.inflate(R.layout.item_bestill_first_order, null, false)

        view.findViewById<TextView>(R.id.title).text = setupVisitTitle(visit.title)
        view.findViewById<TextView>(R.id.subtitle).text = visit.text
        view.findViewById<Button>(R.id.button).apply {
            text = visit.actionTitle
            setSafeClickListener {
                visitsFeedListener.onFirstOrderMainButtonClick()
            }
        }

        return view
    }

    /**
     * The host implements this to receive button taps. onMineBesokButtonClick is shared by the
     * next-visit, recommendation and suggestion cards, and by gratitude cards that are already
     * rated.
     */
    interface VisitsFeedListener {
        fun onNextVisitMainButtonClick()
        fun onGratitudeMainButtonClick()
        fun onGratitudeRateButtonClick()
        fun onMineBesokButtonClick()
        fun onRecommendationMainButtonClick()
        fun onSuggesstionMainButtonClick()
        fun onFirstOrderMainButtonClick()
    }

    // Moves the part starting at "hos" onto its own line.
    private fun setupVisitTitle(visitTitle: String): String {
        // Only the first "hos" is split off because of limit = 2. For example, "Service hos
        // kunden" becomes "Service " and "hos kunden" on the next line.
        var generatedTitle = visitTitle
        if (visitTitle.toLowerCase().contains("hos")) {
            val arr = visitTitle.split("hos", limit = 2)
            // The contains check ignores case, but split matches only lowercase "hos". A title
            // with only "HOS" splits into one part, so it is returned unchanged.
            if (arr.size > 1) {
                generatedTitle = "${arr[0]}\nhos${arr[1]}"
            }
        }
        return generatedTitle
    }
}
