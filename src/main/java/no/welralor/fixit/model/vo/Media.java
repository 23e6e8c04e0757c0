/*
 * Value object for one media item. Jackson fills it from JSON through the annotated setters, and
 * Android passes it between components as a Parcelable. Getter detection is turned off and unknown
 * properties are ignored, so only type, url and thumb are read. The parcel constructor reads the
 * three strings in the same order that writeToParcel writes them; reordering either side alone
 * would put values into the wrong fields.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One media entry of a product or campaign: its type ("image") with a URL and a thumbnail URL.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Media implements Parcelable {

	public static final String IMAGE_MEDIA = "image";

	private String type;
	private String url;
	private String thumb;

	/**
	 * Jackson needs this constructor; all three fields stay null until the setters run.
	 */
	public Media() { }

	/**
	 * An image with no thumbnail of its own: the image stands for both.
	 */
	public Media(String url) {
		this.type = IMAGE_MEDIA;
		this.url = url;
		this.thumb = url;
	}

	/* Parcelable */
	private Media(Parcel in) {
		type = in.readString();
		url = in.readString();
		thumb = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(type);
		parcel.writeString(url);
		parcel.writeString(thumb);
	}

	/**
	 * Android looks up this static field to rebuild a Media from a parcel; newArray sizes the
	 * arrays that typed array reads need.
	 */
	public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
		public Media createFromParcel(Parcel in) {
			return new Media(in);
		}

		public Media[] newArray(int size) {
			return new Media[size];
		}
	};

	public String getType() {
		return type;
	}

	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	@JsonProperty("url")
	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	@JsonProperty("thumb")
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
