/*
 * Holds a news or campaign item that Jackson fills from JSON through the annotated setters, with
 * getters excluded from auto-detection. Its picture ID and type feed the image owner values that
 * the base class uses for tags and Impl copies. getProduct can turn it into a Product. Read state
 * is kept by the application class, not in this object. The Parcel constructor and writeToParcel
 * follow the same field order, after the base URL.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;

import no.welralor.fixit.FixITCoreApplication;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class News extends ImageOwner implements Parcelable {

  /**
   * These are values of type. For the image owner type, any value other than campaign is treated
   * like news.
   */
  public static final int NEWS_TYPE_NEWS = 1;
  public static final int NEWS_TYPE_CAMPAIGN = 2;
  
  private String newsID;
  private String title;
  private String subtitle;
  private String body;
  private int type;
  private String published;
  private boolean canOrder;
  private String pictureID;
  private String url;
  private String urlTitle;
  private String productID;
  
  public News() { }

  @JsonIgnore
  @Override
  public String getImageOwnerID() {
    return getPictureID();
  }
  
  @JsonIgnore
  @Override
  public int getImageOwnerType() {
    // Campaigns map to image owner type 7, and every other type maps to 4.
    if (type == NEWS_TYPE_CAMPAIGN) {
      return 7;
    }
    return 4;
  }
  
  /* Parcelable */
  private News(Parcel in){
    // Reads in exactly the order writeToParcel writes, including productID before urlTitle.
    // canOrder travels as 1 or 0.
    super(in);
    newsID = in.readString();
    title = in.readString();
    subtitle = in.readString();
    body = in.readString();
    type = in.readInt();
    published = in.readString();
    canOrder = in.readInt() == 1;
    pictureID = in.readString();
    url = in.readString();
    productID = in.readString();
    urlTitle = in.readString();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The base URL goes first so that the Parcel constructor's super(in) reads it back.
    super.writeToParcel(parcel, flags);
    parcel.writeString(newsID);
    parcel.writeString(title);
    parcel.writeString(subtitle);
    parcel.writeString(body);
    parcel.writeInt(type);
    parcel.writeString(published);
    parcel.writeInt(canOrder ? 1 : 0);
    parcel.writeString(pictureID);
    parcel.writeString(url);
    parcel.writeString(productID);
    parcel.writeString(urlTitle);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
    public News createFromParcel(Parcel in) {
      return new News(in);
    }

    public News[] newArray(int size) {
      return new News[size];
    }
  };

  @Override
  public String toString() {
    return getTitle();
  }
  
  public boolean isRead() {
    // Delegates to the application class, so read state is not part of the parceled fields.
    return FixITCoreApplication.isNewsRead(this);
  }
  
  public void setRead() {
    FixITCoreApplication.setNewsRead(this);
  }
  
  public String getNewsID() {
    return newsID;
  }

  @JsonProperty("Id")
  public void setNewsID(String newsID) {
    this.newsID = newsID;
  }

  public String getTitle() {
    return title;
  }

  /**
   * The custom deserializer trims the text before it reaches the setter.
   */
  @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
  @JsonProperty("Title")
  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }
  
  @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
  @JsonProperty("Subtitle")
  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getBody() {
    return body;
  }

  @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
  @JsonProperty("Body")
  public void setBody(String body) {
    this.body = body;
  }

  public int getType() {
    return type;
  }

  @JsonProperty("Type")
  public void setType(int type) {
    this.type = type;
  }

  public String getPublished() {
    return published;
  }

  @JsonProperty("Published")
  public void setPublished(String published) {
    this.published = published;
  }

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

  public Product getProduct() {
    // Builds a new Product on each call. The news ID becomes the product ID, title and body become
    // name and text, and price is fixed at zero. productID and url are not copied.
    Product p = new Product();
    p.setProductID(getNewsID());
    p.setName(getTitle());
    p.setText(getBody());
    p.setPrice(new BigDecimal(0));
    p.setCanOrder(isCanOrder());
    p.setPictureID(getPictureID());
    return p;
  }
  
  public String getUrl() {
    if ((!TextUtils.isEmpty(url)) && (!url.startsWith("http://")) && (!url.startsWith("https://"))) {
      return "http://" + url;
    }
    return url;
  }

  @JsonProperty("Url")
  public void setUrl(String url) {
    // Empty strings are stored as null, so getUrl sees a single absent value.
    this.url = TextUtils.isEmpty(url) ? null : url;
  }

  public String getProductID() {
    return productID;
  }

  @JsonProperty("ProductId")
  public void setProductID(String productID) {
    // Null, empty and "0" all become null. For example, "0" is stored as null, while "15" is kept.
    this.productID = TextUtils.isEmpty(productID) || (productID != null && productID.equals("0")) ? null : productID;
  }

  @JsonProperty("UrlTitle")
  public void setUrlTitle(String urlTitle) {
    this.urlTitle = urlTitle;
  }
  
  public String getUrlTitle() {
    return urlTitle;
  }
}
