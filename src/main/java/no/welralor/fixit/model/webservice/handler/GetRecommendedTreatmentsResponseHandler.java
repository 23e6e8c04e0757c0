/*
 * Takes the recommended treatments and an optional recommendation from a successful reply and
 * passes both to a two-argument callback; nothing is cached here.
 */
package no.welralor.fixit.model.webservice.handler;

import android.text.TextUtils;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.Treatment;

public class GetRecommendedTreatmentsResponseHandler extends RestResponseHandler<GetRecommendedTreatmentsResponseHandler.Response> {

    public void onSuccess(GetRecommendedTreatmentsResponseHandler.Response response) {
        // A recommendation whose text is null or empty is replaced by null, so callers only need a
        // null test before showing it.
        if (response.RecommendationData != null && TextUtils.isEmpty(response.RecommendationData.getRecommendationText())) {
            response.RecommendationData = null;
        }
        onSuccess(response.RecommendedTreatments, response.RecommendationData);
    }

    public void onSuccess(ArrayList<Treatment> mainTreatments, Recommendation recommendation) {

    }

    public static class Response extends DefaultResponse {
        public ArrayList<Treatment> RecommendedTreatments;
        public Recommendation RecommendationData;
    }

}
