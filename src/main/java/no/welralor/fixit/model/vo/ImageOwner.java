/*
 * Base for objects that have an image: subclasses supply an owner ID and a numeric type, and this
 * class holds an optional image URL taken from the JSON key ImageUrl. The tag, the Impl copy and
 * the parcel code all read those two abstract values. Impl is a concrete Parcelable holder for
 * just an ID and a type. Subclass parcel code writes and reads the URL first, through its super
 * calls.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import no.welralor.fixit.FixITCoreApplication;

/**
 * Value object representing an object that can have an associated image. 
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ImageOwner {
  private String imageUrl;
  
  public abstract String getImageOwnerID();
  
  public abstract int getImageOwnerType();
  
  public String getImageOwnerTag() {
    // Prefers the URL and otherwise falls back to ID and type. For example, with no URL, ID "42"
    // and type 7, the tag is "ImageOwner_42_7".
    return "ImageOwner_" + (!TextUtils.isEmpty(getImageUrl()) ? getImageUrl() : getImageOwnerID() + "_" + getImageOwnerType());
  }
  
  public ImageOwner.Impl getImageOwnerImpl() {
    // The copy is built without an image URL, so its own tag comes from ID and type.
    return new ImageOwner.Impl(getImageOwnerID(), getImageOwnerType());
  }
  
  public int getImageOwnerChainID() {
    return FixITCoreApplication.getChainID();
  }

  protected ImageOwner(Parcel in) {
    // The URL is the first parcel entry, and writeToParcel below writes it in that position.
    imageUrl = in.readString();
  }
  
  public ImageOwner() { }
  
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(imageUrl);
  }
  
  public static class Impl extends ImageOwner implements Parcelable {
    private String id;
    private int type;
    
    @Override
    public String getImageOwnerID() {
      return id;
    }

    @Override
    public int getImageOwnerType() {
      return type;
    }
    
    public Impl() { }
    
    public Impl(String id, int type){
      this.id = id;
      this.type = type;
    }
    
    private Impl(Parcel in){
      super(in);
      id = in.readString();
      type = in.readInt();
    }
    
    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeString(id);
      parcel.writeInt(type);
    }
    
    public static final Parcelable.Creator<Impl> CREATOR = new Parcelable.Creator<Impl>() {
      public Impl createFromParcel(Parcel in) {
        return new Impl(in);
      }

      public Impl[] newArray(int size) {
        return new Impl[size];
      }
    };
    
  }

  @JsonProperty("ImageUrl")
  public void setImageUrl(String imageUrl) {
    // A scheme-relative URL starting with two slashes gets "http:" prepended. Null and all other
    // values are stored as given.
    if (imageUrl != null && imageUrl.startsWith("//")) {
      imageUrl = "http:" + imageUrl;
    }
    this.imageUrl = imageUrl;
  }
  
  @JsonIgnore
  public String getImageUrl() {
    return imageUrl;
  }
  
}
