/*
 * Holds a shop product that Jackson fills through annotated setters, with several JSON keys
 * aliasing one field, and that travels between Android components as a Parcelable. It implements
 * the ShopItem contract, acts as an image owner of type 7 keyed by picture ID, and lazily builds a
 * second image owner for its campaign bubble. Nested Category objects link products to category
 * IDs. The static helpers look products up by ID or filter them by category. The Parcel
 * constructor reads every field in the order writeToParcel writes it, starting with the base URL.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
public class Product extends ShopItem {
  
  /**
   * Sentinel for availableAmount and maximumAmount when the JSON gives no value. It is parceled
   * like any other int.
   */
  public static final int INVALID_AMOUNT = -1; 
  
  public static final String EXTRA_PRODUCT = "no.welralor.fixit.model.vo.Product.EXTRA_PRODUCT";

  private String productID;
  private String name;
  private String text;
  private String brand;
  private String series;
  private BigDecimal price;
  private BigDecimal normalPrice;
  private boolean canOrder;
  private String pictureID;
  /**
   * Both lists start empty, so readTypedList has a list to append to and hasCategoryID can iterate
   * without a null check, unless setCategories or setMedia later store null.
   */
  private ArrayList<Category> categories = new ArrayList<Category>();
  private ArrayList<Media> media = new ArrayList<Media>();
  private String availableAmountText;
  private int availableAmount = INVALID_AMOUNT;
  private int maximumAmount = INVALID_AMOUNT;
  /**
   * Defaults to 1 until the JSON key Type sets it.
   */
  private int typeID = 1;
  private String value1;
  private String value2;
  private int campaignBubbleID;
  private String lastBought;
  /**
   * Cached result of getCampaignBubbleImageOwner. It is not parceled and is rebuilt from
   * campaignBubbleID after unparceling.
   */
  ImageOwner campaignBubbleImageOwner;
  
  @JsonIgnore
  @Override
  public int getImageOwnerType() {
    // Every product uses image owner type 7, the same value News uses for campaigns.
    return 7;
  }
  
  @JsonIgnore
  @Override
  public String getImageOwnerID() {
    return getPictureID();
  }
  
  public Product() { }
  
  /* Parcelable */
  protected Product(Parcel in){
    super(in);
    productID = in.readString();
    name = in.readString();
    text = in.readString();
    brand = in.readString();
    series = in.readString();
    String priceStr = in.readString();
    // A null string means the price was absent, so it is read back as null instead of being
    // parsed.
    price = priceStr == null ? null : new BigDecimal(priceStr);
    priceStr = in.readString();
    normalPrice = priceStr == null ? null : new BigDecimal(priceStr);
    // Appends into the lists created at field initialization, in the same order as the typed-list
    // writes.
    in.readTypedList(categories, Category.CREATOR);
    in.readTypedList(media, Media.CREATOR);
    canOrder = in.readInt() == 1;
    this.pictureID = in.readString();
    availableAmountText = in.readString();
    availableAmount = in.readInt();
    maximumAmount = in.readInt();
    typeID = in.readInt();
    value1 = in.readString();
    value2 = in.readString();
    campaignBubbleID = in.readInt();
    lastBought = in.readString();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    super.writeToParcel(parcel, flags);
    parcel.writeString(productID);
    parcel.writeString(name);
    parcel.writeString(text);
    parcel.writeString(brand);
    parcel.writeString(series);
    parcel.writeString(price == null ? null : price.toString()); // BigDecimal is not parcelable
    parcel.writeString(normalPrice == null ? null : normalPrice.toString());
    parcel.writeTypedList(categories);
    parcel.writeTypedList(media);
    parcel.writeInt(canOrder ? 1 : 0);
    parcel.writeString(pictureID);
    parcel.writeString(availableAmountText);
    parcel.writeInt(availableAmount);
    parcel.writeInt(maximumAmount);
    parcel.writeInt(typeID);
    parcel.writeString(value1);
    parcel.writeString(value2);
    parcel.writeInt(campaignBubbleID);
    parcel.writeString(lastBought);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
    public Product createFromParcel(Parcel in) {
      return new Product(in);
    }

    public Product[] newArray(int size) {
      return new Product[size];
    }
  };

  @Override
  public ImageOwner getCampaignBubbleImageOwner() {
    // Built once, on the first call with a non-zero campaignBubbleID, as an Impl of type 10 with
    // the ID as text. For example, 12 gives ID "12". With ID 0 the result stays null.
    if (campaignBubbleID != 0 && campaignBubbleImageOwner == null) {
      campaignBubbleImageOwner = new ImageOwner.Impl("" + campaignBubbleID, 10);
    }
    return campaignBubbleImageOwner;
  }
  
  @Override
  public String toString() {
    return getName();
  }

 @Override
 public String getItemId() {
   return getProductID();
 }
 
 @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
 @JsonIgnoreProperties(ignoreUnknown = true)
 public static class Category implements Parcelable {
   public String name;
   public int categoryID;
   public Recommendation recommendation;
   public ArrayList<ShopItem> items = new ArrayList<ShopItem>();

   public transient boolean campaignCategory;
   public transient boolean recentlyBoughtCategory;
   public transient boolean recommendedCategory;
   
   public Category() { }

   /* Parcelable */
   private Category(Parcel in){
     name = in.readString();
     categoryID = in.readInt();
     campaignCategory = in.readInt() == 1;
     recentlyBoughtCategory = in.readInt() == 1;
     recommendedCategory = in.readInt() == 1;
   }

   @Override
   public int describeContents() {
     return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
     parcel.writeString(name);
     parcel.writeInt(categoryID);
     parcel.writeInt(campaignCategory ? 1 : 0);
     parcel.writeInt(recentlyBoughtCategory ? 1 : 0);
     parcel.writeInt(recommendedCategory ? 1 : 0);
   }
   
   public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
     public Category createFromParcel(Parcel in) {
       return new Category(in);
     }

     public Category[] newArray(int size) {
       return new Category[size];
     }
   };

   public String getName() {
     return name;
   }
   
   @JsonProperty("Name")
   public void setName(String name) {
     this.name = name;
   }

   public int getCategoryID() {
     return categoryID;
   }

   @JsonProperty("Id")
   public void setCategoryID(int categoryID) {
     this.categoryID = categoryID;
   }
 }
  
  public boolean hasCategoryID(int categoryID) {
    // Category 0 matches a product with no categories. Otherwise, including 0 when categories
    // exist, the product needs a category with that exact ID. For example, categories [3, 5] match
    // 5 but not 0.
    if (categoryID == 0 && getCategories().isEmpty()) {
      return true;
    } else {
      for (Category category : getCategories()) {
        if (category.getCategoryID() == categoryID) {
          return true;
        }
      }
    }
    
    return false;
  }
  
  public static Product productWithProductID(String productID, ArrayList<Product> products) {
    if (products != null) {
      for (Product product : products) {
        // Returns the first product whose own ID equals productID, comparing with equals on that
        // product's ID. A null list or no match gives null.
        if (product.getProductID().equals(productID)) {
          return product;
        }
      }
    }
    return null;
  }
  
  public static ArrayList<Product> productsWithCategoryID(int categoryID, ArrayList<Product> products) {
    // Always returns a new list: empty for null input, otherwise the matching products in input
    // order.
    ArrayList<Product> productsForCategoryID = new ArrayList<Product>();
    if (products != null) {
      for (Product product : products) {
        if (product.hasCategoryID(categoryID)) {
          productsForCategoryID.add(product);
        }
      }
    }
    return productsForCategoryID;
  }

  @Override
  public boolean hasReadMore() {
    // True when there is either body text or a last-bought string to show.
    return !TextUtils.isEmpty(getText()) || !TextUtils.isEmpty(getLastBought()); 
  }
  
  public String getProductID() {
    return productID;
  }

  @JsonProperty("Id")
  public void setProductID(String productID) {
    this.productID = productID;
  }

  @Override
  public String getName() {
    return name;
  }
  
  @JsonProperty("Name")
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * The JSON key Title is an alias for Name, so whichever of the two is read last wins.
   */
  @JsonProperty("Title")
  public void setTitle(String title) {
    setName(title);
  }

  @Override
  public String getText() {
    return text;
  }

  @JsonProperty("Text")
  public void setText(String text) {
    this.text = text;
  }

  @Override
  public String getBrand() {
    return brand;
  }

  @JsonProperty("Brand")
  public void setBrand(String brand) {
    this.brand = brand;
  }

  @Override
  public String getSeries() {
    return series;
  }
  
  @JsonProperty("Series")
  public void setSeries(String series) {
    this.series = series;
  }

  /**
   * Serie is an alias for Series, and the later key overwrites the earlier one.
   */
  @JsonProperty("Serie")
  public void setSerie(String series) {
    setSeries(series);
  }

  @Override
  public BigDecimal getPrice() {
    return price;
  }  
 
  @JsonProperty("Price")
  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  @Override
  public BigDecimal getNormalPrice() {
    return normalPrice;
  }  
 
  @JsonProperty("NormalPrice")
  public void setNormalPrice(BigDecimal normalPrice) {
    this.normalPrice = normalPrice;
  }

  /**
   * TotalSalePrice also writes price, so it overrides Price or is overridden by it depending on
   * which key comes later in the JSON.
   */
  @JsonProperty("TotalSalePrice")
  public void setTotalSalePrice(BigDecimal totalSalePrice) {
    setPrice(totalSalePrice);
  }
  
  @Override
  public boolean isCanOrder() {
    return canOrder;
  }

  @JsonProperty("CanOrder")
  public void setCanOrder(boolean canOrder) {
    this.canOrder = canOrder;
  }

  public String getPictureID() {
    return pictureID;
  }

  @JsonProperty("PictureId")
  public void setPictureID(String pictureID) {
    this.pictureID = pictureID;
  }

  public ArrayList<Category> getCategories() {
    return categories;
  }
  
  @JsonProperty("Categories")
  public void setCategories(ArrayList<Category> categories) {
    this.categories = categories;
  }

  @Override
  public String getAvailableAmountText() {
    return availableAmountText;
  }

  @JsonProperty("AvailableAmountText")
  public void setAvailableAmountText(String availableAmountText) {
    this.availableAmountText = availableAmountText;
  }

  @Override
  public int getAvailableAmount() {
    return availableAmount;
  }

  @JsonProperty("AvailableAmount")
  public void setAvailableAmount(int availableAmount) {
    this.availableAmount = availableAmount;
  }

  @Override
  public int getMaximumAmount() {
    return maximumAmount;
  }

  @JsonProperty("MaximumAmount")
  public void setMaximumAmount(int maximumAmount) {
    this.maximumAmount = maximumAmount;
  }

  @Override
  public int getTypeID() {
    return typeID;
  }

  @JsonProperty("Type")
  public void setTypeID(int typeID) {
    this.typeID = typeID;
  }

  @Override
  public String getValue1() {
    return value1;
  }

  @JsonProperty("Value1")
  public void setValue1(String value1) {
    this.value1 = value1;
  }
  
  @Override
  public String getValue2() {
    return value2;
  }

  @JsonProperty("Value2")
  public void setValue2(String value2) {
    this.value2 = value2;
  }

  public int getCampaignBubbleID() {
    return campaignBubbleID;
  }

  @JsonProperty("CampaignBubbleId")
  public void setCampaignBubbleID(int campaignBubbleID) {
    this.campaignBubbleID = campaignBubbleID;
  }

  @Override
  public String getLastBought() {
    return lastBought;
  }

  @JsonProperty("LastBoughtString")
  public void setLastBought(String lastBought) {
    this.lastBought = lastBought;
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
