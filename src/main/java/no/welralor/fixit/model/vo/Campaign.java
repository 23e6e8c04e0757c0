/*
 * Models a shop campaign that arrives as JSON and travels between Android components as a Parcel.
 * Jackson fills it through the annotated setters, which map PascalCase keys onto private fields.
 * writeToParcel and the Parcel constructor copy the same fields in one fixed order after the
 * ShopItem part, so the two must stay in step. The ShopItem overrides fit campaign fields to the
 * common item shape: name, text, price, id and type come from campaign fields, while brand,
 * series, stock and image-owner values are constants. A static helper groups campaigns with recent
 * and recommended products into display categories.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Campaign extends ShopItem implements Parcelable {

	/**
	 * These constants are compared against getTypeID, which returns the promotion type rather than
	 * campaignType. Only TYPE_BUNDLE is checked in this class.
	 */
	public static final int TYPE_BUNDLE = 1;
	public static final int TYPE_DISCOUNT = 2;
	public static final int TYPE_RULE = 4;

	private String campaignName;
	private String information;
	private String benefitValue1;
	private String additionalValue;
	private BigDecimal normalPrice;
	private BigDecimal normalSalePrice;
	private int campaignId;
	private int campaignAvailableToType;
	private int campaignType;
	private int numberOfProducts;
	private int campaignPromotionType;
	private int benefitRule;
	private int benefitQty;
	private int maximumAmount;

	/**
	 * Both lists start empty so the Parcel constructor has instances for readTypedList to fill.
	 * The Jackson setters replace them outright.
	 */
	private ArrayList<Product> products = new ArrayList<Product>();
	private ArrayList<Media> media = new ArrayList<Media>();

	public Campaign() {

	}

	/**
	 * Reads values in exactly the order writeToParcel writes them, starting with the ShopItem
	 * fields via super; reordering either side shifts every later value. The list field
	 * initializers run after super returns and before this body, so products and media already
	 * exist when they are read.
	 */
	protected Campaign(Parcel in) {
		super(in);
		campaignId = in.readInt();
		campaignAvailableToType = in.readInt();
		campaignType = in.readInt();
		numberOfProducts = in.readInt();
		campaignPromotionType = in.readInt();
		benefitRule = in.readInt();
		benefitQty = in.readInt();
		maximumAmount = in.readInt();
		String normalPriceText = in.readString();
		// Prices travel as their decimal text, so the BigDecimal scale survives: 199.50 stays
		// 199.50. A null written as text reads back as null instead of failing in the BigDecimal
		// constructor.
		normalPrice = normalPriceText == null ? null : new BigDecimal(normalPriceText);
		String normalSalePriceText = in.readString();
		normalSalePrice = normalSalePriceText == null ? null : new BigDecimal(normalSalePriceText);
		campaignName = in.readString();
		information = in.readString();
		benefitValue1 = in.readString();
		additionalValue = in.readString();
		in.readTypedList(products, Product.CREATOR);
		in.readTypedList(media, Media.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(campaignId);
		dest.writeInt(campaignAvailableToType);
		dest.writeInt(campaignType);
		dest.writeInt(numberOfProducts);
		dest.writeInt(campaignPromotionType);
		dest.writeInt(benefitRule);
		dest.writeInt(benefitQty);
		dest.writeInt(maximumAmount);
		// Mirrors the constructor: a null price becomes a null string, and any other price becomes
		// its toString text.
		dest.writeString(normalPrice == null ? null : normalPrice.toString());
		dest.writeString(normalSalePrice == null ? null : normalSalePrice.toString());
		dest.writeString(campaignName);
		dest.writeString(information);
		dest.writeString(benefitValue1);
		dest.writeString(additionalValue);
		dest.writeTypedList(products);
		dest.writeTypedList(media);
	}

	public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
		@Override
		public Campaign createFromParcel(Parcel in) {
			return new Campaign(in);
		}

		@Override
		public Campaign[] newArray(int size) {
			return new Campaign[size];
		}
	};

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Builds the category list for a shop screen, and null or empty inputs add no category.
	 * Campaigns are appended first, then recent and recommended products are each inserted at
	 * index 0. With all three present the result is recommended, recent, campaigns; with only
	 * campaigns and recommended it is recommended, campaigns. The recommendation object is
	 * attached only to the recommended category. Three empty inputs give an empty list.
	 */
	public static ArrayList<Product.Category> categorizeShopItems(ArrayList<Campaign> campaigns, ArrayList<Product> recentProducts,
			ArrayList<Product> recommendedProducts, Recommendation recommendation) {
		ArrayList<Product.Category> categories = new ArrayList<Product.Category>();
		if (campaigns != null && campaigns.size() > 0) {
			Product.Category categoryCampaigns = new Product.Category();
			categoryCampaigns.campaignCategory = true;
			categoryCampaigns.name = "TILBUD OG KAMPANJER";
			categoryCampaigns.items.addAll(campaigns);
			categories.add(categoryCampaigns);
		}
		if (recentProducts != null && recentProducts.size() > 0) {
			Product.Category categoryRecentProducts = new Product.Category();
			categoryRecentProducts.recentlyBoughtCategory = true;
			categoryRecentProducts.name = "PRODUKT DU TIDLIGERE HAR KJØPT";
			categoryRecentProducts.items.addAll(recentProducts);
			categories.add(0, categoryRecentProducts);
		}
		if (recommendedProducts != null && recommendedProducts.size() > 0) {
			Product.Category categoryRecommendedProducts = new Product.Category();
			categoryRecommendedProducts.recommendedCategory = true;
			categoryRecommendedProducts.name = "ANBEFALTE PRODUKTER";
			categoryRecommendedProducts.items.addAll(recommendedProducts);
			categoryRecommendedProducts.recommendation = recommendation;
			categories.add(0, categoryRecommendedProducts);
		}
		return categories;
	}

	@Override
	public String getItemId() {
		// Campaign ids are exposed as text, so 42 becomes "42".
		return String.valueOf(this.getCampaignId());
	}

	@Override
	public String getText() {
		return this.getInformation();
	}

	@Override
	public String getName() {
		return this.getCampaignName();
	}

	@Override
	public String getBrand() {
		return "";
	}

	@Override
	public String getSeries() {
		return "";
	}

	@Override
	public BigDecimal getPrice() {
		// The sale price, not normalPrice, is what this item reports as its price.
		return this.getNormalSalePrice();
	}

	@Override
	public String getAvailableAmountText() {
		return "";
	}

	@Override
	public int getAvailableAmount() {
		return 0;
	}

	@Override
	public String getLastBought() {
		return null;
	}

	@Override
	public ImageOwner getCampaignBubbleImageOwner() {
		return null;
	}

	@JsonIgnore
	public void setPromoContainer(View promoContainer) {
	}

	@Override
	public boolean isCanOrder() {
		// Ordering is allowed only for bundle campaigns: a promotion type of 1 returns true, while
		// 2 or 4 return false.
		return this.getTypeID() == TYPE_BUNDLE;
	}

	@Override
	public int getTypeID() {
		// Backed by campaignPromotionType, which is the value the TYPE_ constants are compared
		// with.
		return this.getCampaignPromotionType();
	}

	@Override
	public int getMaximumAmount() {
		return maximumAmount;
	}

	@Override
	public String getValue1() {
		return this.getBenefitValue1();
	}

	@Override
	public String getValue2() {
		return null;
	}

	@Override
	public boolean hasReadMore() {
		return false;
	}

	@Override
	@JsonIgnore
	public int getImageOwnerType() {
		return 0;
	}

	@Override
	@JsonIgnore
	public String getImageOwnerID() {
		return null;
	}

	/**
	 * Jackson uses these annotated setters to match the PascalCase JSON keys; the plain getters
	 * carry no annotation.
	 */
	@JsonProperty("CampaignName")
	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getCampaignName() {
		return campaignName;
	}

	@JsonProperty("Information")
	public void setInformation(String information) {
		this.information = information;
	}

	public String getInformation() {
		return information;
	}

	@JsonProperty("BenefitValue1")
	public void setBenefitValue1(String benefitValue1) {
		this.benefitValue1 = benefitValue1;
	}

	public String getBenefitValue1() {
		return benefitValue1;
	}

	@JsonProperty("AdditionalValue")
	public void setAdditionalValue(String additionalValue) {
		this.additionalValue = additionalValue;
	}

	public String getAdditionalValue() {
		return additionalValue;
	}

	@JsonProperty("NormalPrice")
	public void setNormalPrice(BigDecimal normalPrice) {
		this.normalPrice = normalPrice;
	}

	@Override
	public BigDecimal getNormalPrice() {
		return normalPrice;
	}

	@JsonProperty("NormalSalePrice")
	public void setNormalSalePrice(BigDecimal normalSalePrice) {
		this.normalSalePrice = normalSalePrice;
	}

	public BigDecimal getNormalSalePrice() {
		return normalSalePrice;
	}

	@JsonProperty("CampaignId")
	public void setCampaignId(int campaignId) {
		this.campaignId = campaignId;
	}

	public int getCampaignId() {
		return campaignId;
	}

	@JsonProperty("CampaignAvailableToType")
	public void setCampaignAvailableToType(int campaignAvailableToType) {
		this.campaignAvailableToType = campaignAvailableToType;
	}

	public int getCampaignAvailableToType() {
		return campaignAvailableToType;
	}

	@JsonProperty("CampaignType")
	public void setCampaignType(int campaignType) {
		this.campaignType = campaignType;
	}

	public int getCampaignType() {
		return campaignType;
	}

	@JsonProperty("NumberOfProducts")
	public void setNumberOfProducts(int numberOfProducts) {
		this.numberOfProducts = numberOfProducts;
	}

	public int getNumberOfProducts() {
		return numberOfProducts;
	}

	@JsonProperty("CampaignPromotionType")
	public void setCampaignPromotionType(int campaignPromotionType) {
		this.campaignPromotionType = campaignPromotionType;
	}

	public int getCampaignPromotionType() {
		return campaignPromotionType;
	}

	@JsonProperty("BenefitRule")
	public void setBenefitRule(int benefitRule) {
		this.benefitRule = benefitRule;
	}

	public int getBenefitRule() {
		return benefitRule;
	}

	@JsonProperty("BenefitQty")
	public void setBenefitQty(int benefitQty) {
		this.benefitQty = benefitQty;
	}

	public int getBenefitQty() {
		return benefitQty;
	}

	/**
	 * MaximumAmount is read from JSON here; its getter is the ShopItem override further up.
	 */
	@JsonProperty("MaximumAmount")
	public void setMaximumAmount(int maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	@JsonProperty("Products")
	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	public ArrayList<Product> getProducts() {
		return products;
	}

	@JsonProperty("Media")
	public void setMedia(ArrayList<Media> media) {
		this.media = media;
	}

	@Override
	public ArrayList<Media> getMedia() {
		return media;
	}

}
