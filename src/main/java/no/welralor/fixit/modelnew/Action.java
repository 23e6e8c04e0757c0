/*
 * Holds one action card read from JSON by Gson, adding an image URL and a numeric item type to the
 * action fields inherited from BaseModel.
 */
package no.welralor.fixit.modelnew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.InvalidParameterException;

public class Action extends BaseModel {
	@Expose
	@SerializedName(value = "ActionType")
	public int actionType;
	@Expose
	@SerializedName(value = "ItemType")
	private int itemType;
	@Expose
	@SerializedName(value = "ImageUrl")
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Codes 1 to 3 map to the enum. Any other value throws InvalidParameterException, including 0
	 * when ItemType is absent from the JSON.
	 */
	public ActionItemType getItemType() {
		switch (itemType) {
			case 1: return ActionItemType.BUY_GIFTCARD;
			case 2: return ActionItemType.GIFTCARD_BALANCE;
			case 3: return ActionItemType.CUSTOM;
			default:
				throw new InvalidParameterException("Invalid action type!");
		}
	}

	public enum ActionItemType {
		BUY_GIFTCARD(1),
		GIFTCARD_BALANCE(2),
		CUSTOM(3);

		private final int type;
		ActionItemType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}
}
