/*
 * Abstract base for shop products that turns the prices and media supplied by subclasses into
 * display values. Prices are formatted through NumberUtil and given a "kr " prefix, or become an
 * empty string when the formatter returns null. The image URL and thumbnail come from the first
 * image-type entry in the subclass's media list. When that list is null, the inherited image URL
 * is wrapped as a single Media instead. getImageUrl is overridden, so callers of the inherited
 * getter receive this media-derived URL.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

import no.welralor.fixit.util.NumberUtil;

public abstract class ShopItem extends ImageOwner implements Parcelable {
	
	public ShopItem() {
		super();
	}
	
	protected ShopItem(Parcel in) {
		super(in);
	}
	
	public String parseFormattedPrice(BigDecimal price) {
		String formatted = NumberUtil.getFormattedCurrency(price);
		return formatted == null ? "" : "kr " + formatted;
	}
	
	public String getFormattedPrice() {
		return parseFormattedPrice(getPrice());
	}
	
	public String getFormattedNormalPrice() {
		return parseFormattedPrice(getNormalPrice());
	}
	
	protected abstract ArrayList<Media> getMedia();
	
	/**
	 * super.getImageUrl() is called explicitly because this class overrides getImageUrl to call
	 * back into this method, and calling the override here would recurse without end. A non-null
	 * but empty media list returns null without using the inherited URL.
	 */
	private Media getImageMedia() {
		ArrayList<Media> allMedia = new ArrayList<Media>();
		String imageString = super.getImageUrl();
		if (getMedia() != null) allMedia.addAll(getMedia());
		else if (imageString != null) allMedia.add(new Media(imageString));
		
		for (Media media : allMedia) {
			if (media.getType().equals(Media.IMAGE_MEDIA)) return media;
		}

		return null;
	}

	@Override
	public String getImageUrl() {
		return getMediaImageUrl();
	}
	
	public String getMediaImageUrl() {
		Media media = getImageMedia();
		return media == null ? null : media.getUrl();
	}
	
	public String getMediaThumbUrl() {
		Media media = getImageMedia();
		return media == null ? null : media.getThumb();
	}
	
	public abstract String			getItemId();
	public abstract String			getBrand();
	public abstract String			getName();
	public abstract String			getSeries();
	public abstract String			getText();
	public abstract String			getValue1();
	public abstract String			getValue2();
	public abstract boolean			hasReadMore();
	public abstract BigDecimal 		getPrice();
	public abstract BigDecimal 		getNormalPrice();
	public abstract int       		getAvailableAmount();
	public abstract int       		getMaximumAmount();
	public abstract boolean   		isCanOrder();
	public abstract String			getAvailableAmountText();
	public abstract String			getLastBought();
	public abstract int 			getTypeID();
	public abstract ImageOwner		getCampaignBubbleImageOwner();
}
