/*
 * Holds one visit card read from JSON by Gson, with image, title, subtitle, text and an optional
 * rating, plus the action fields inherited from BaseModel. The stored numeric Type is turned into
 * a VisitType only when getType is called.
 */
package no.welralor.fixit.modelnew;

import com.google.gson.annotations.SerializedName;

import java.security.InvalidParameterException;

public class Visit extends BaseModel {
	@SerializedName(value = "Type")
	private int type;
	@SerializedName(value = "ImageUrl")
	private String imageUrl;
	@SerializedName(value = "Title")
	private String title;
	@SerializedName(value = "SubTitle")
	private String subtitle;
	@SerializedName(value = "Text")
	private String text;
	@SerializedName(value = "ShowRating")
	private boolean showRating;
	@SerializedName(value = "RatingValue")
	private int ratingValue;

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Codes 1 to 6 map in order to the enum. Any other value, including 0 when Type is absent from
	 * the JSON, throws InvalidParameterException, so every call on an unrecognised card must
	 * expect the exception.
	 */
	public VisitType getType() {
		switch (type) {
			case 1: return VisitType.NEW_GIFT_CARD;
			case 2: return VisitType.NEXT_VISIT;
			case 3: return VisitType.VISIT_GRATITUDE;
			case 4: return VisitType.RECOMMENDATION;
			case 5: return VisitType.SUGGESTION;
			case 6: return VisitType.FIRST_ORDER;
			default:
				throw new InvalidParameterException("Invalid visit type!");
		}
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getText() {
		return text;
	}

	public boolean getShowRating() {
		return showRating;
	}

	public int getRatingValue() {
		return ratingValue;
	}

	/**
	 * Each constant keeps the same number that getType maps from. Calling getType() on the result
	 * therefore returns the original code, for example 4 for RECOMMENDATION.
	 */
	public enum VisitType {
		NEW_GIFT_CARD(1),
		NEXT_VISIT(2),
		VISIT_GRATITUDE(3),
		RECOMMENDATION(4),
		SUGGESTION(5),
		FIRST_ORDER(6);

		private int type;
		VisitType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}
}
