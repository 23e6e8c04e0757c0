/*
 * Treatment value object that Jackson fills from JSON through the annotated setters, with getter
 * auto-detection turned off and unknown keys ignored. It travels between Android components as a
 * Parcelable. Static helpers filter and look up treatments by ID or employee, join names into
 * display strings, and group a flat list into Category sections. The grouping overloads build on
 * each other: the one-list form groups by category, and the favourites form prepends a favourites
 * section. The private popular form inserts a popular section, and the public six-argument form
 * adds a recommended section at the front and an extra-text section at the end.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;
import java.util.ArrayList;

import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.NumberUtil;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Treatment implements Parcelable {
	private String				treatmentID;
	private String				name;
	private int					minutes;
	private ArrayList<String>	employeeIDs;
	private String				category;
	private String				description;
	private BigDecimal			price;
	private boolean				hasBought;
	public static final String EXTRA_TREATMENT = "no.welralor.fixit.model.vo.Treatment.EXTRA_TREATMENT";
	
	/**
	 * One display section of treatments. checked holds the positions marked as checked, relative
	 * to the treatment list, and the transient flags tell which kind of special section this is.
	 */
	public static class Category {
		public String							name;
		public ArrayList<Treatment>				treatments;
		public Recommendation 					recommendation;
		public String							extraTextTreatments;
		
		// flags marking the kind of category
		public transient boolean 				favouriteCategory;
		public transient boolean 				popularCategory;
		public transient boolean				recommendedCategory;
		public transient boolean 				extraTextTreatmentsCategory;
		public 							 		ArrayList<Integer> checked;
		
		public Category() {
			treatments 					= new ArrayList<Treatment>();
			checked 					= new ArrayList<Integer>();
		}
		
		/**
		 * When a recommendation is attached, the incoming position is shifted down by one before
		 * use, so position 3 is stored as 2. isChecked applies the same shift, so both must be
		 * called with positions counted the same way. Because position is an Integer,
		 * checked.remove removes that value rather than the element at that index. Adding is
		 * skipped when the value is already present.
		 */
		public void check(Integer position, boolean isChecked) {
			
			if (this.recommendation != null) position -= 1;

			if (!isChecked) checked.remove(position);
			else if (!checked.contains(position)) checked.add(position);
			
		}
		
		public boolean isChecked(Integer position) {
			
			if (this.recommendation != null) position -= 1;
			
			return checked.contains(position);
		}
	}
	
	public Treatment() {
		super();
		employeeIDs	= new ArrayList<String>();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, and changing one side without
	 * the other misreads every later field. this() runs first so employeeIDs exists for
	 * readStringList to fill.
	 */
	private Treatment(Parcel in) {
		this();
		treatmentID = in.readString();
		name		= in.readString();
		minutes		= in.readInt();
		category	= in.readString();
		description	= in.readString();
		hasBought	= in.readInt() == 1 ? true : false;
		String	priceString = in.readString();
		// Price travels as its string form so the exact BigDecimal value survives and null can be
		// written; "12.50" comes back with scale 2.
		price		= priceString == null ? null : new BigDecimal(priceString);
		in.readStringList(employeeIDs);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(treatmentID);
		dest.writeString(name);
		dest.writeInt(minutes);
		dest.writeString(category);
		dest.writeString(description);
		dest.writeInt(hasBought ? 1 : 0);
		dest.writeString(price == null ? null : price.toString());
		dest.writeStringList(employeeIDs);
	}
	
	public static final Creator<Treatment> CREATOR = new Creator<Treatment>() {
		public Treatment createFromParcel(Parcel in) {
			return new Treatment(in);
		}
		
		public Treatment[] newArray(int size) {
			return new Treatment[size];
		}
	};
	
	/**
	 * Recommended treatments go first and the extra-text category goes last. If recommended and
	 * favourites are both non-empty, favouriteTreatments is passed to the two-list overload and
	 * popularTreatments is not used. If only recommended is non-empty, there is no favourites
	 * category. Otherwise the order is favourites, popular, then plain categories.
	 */
	public static ArrayList<Category> sortTreatments(ArrayList<Treatment> treatments, ArrayList<Treatment> favouriteTreatments, ArrayList<Treatment> popularTreatments, ArrayList<Treatment> recommendedTreatments, Recommendation recommendation, String extraTextTreatments) {
		ArrayList<Category> sorted = null;
		if (recommendedTreatments != null && recommendedTreatments.size() > 0) {
			if (favouriteTreatments != null && favouriteTreatments.size() > 0) {
				// Both arguments are lists, so the public two-list overload runs and produces
				// favourites followed by plain categories; the recommended section is then
				// inserted in front of them below.
				sorted = sortTreatments(treatments, favouriteTreatments);
			} else {
				sorted = sortTreatments(treatments, popularTreatments, null);
			}
		} else {
			sorted = sortTreatments(treatments, popularTreatments, favouriteTreatments);
		}
		
		// Each special section is created only when its list or text is non-empty, so no empty
		// recommended, favourites, popular or extra-text section appears.
		if (recommendedTreatments != null && recommendedTreatments.size() > 0) {
			Category cat = new Category();
			cat.recommendedCategory = true;
			cat.name = "ANBEFALTE BEHANDLINGER";
			cat.treatments.addAll(recommendedTreatments);
			cat.recommendation = recommendation;
			
			if (sorted != null) sorted.add(0, cat);
			
		}

		if (extraTextTreatments != null && !extraTextTreatments.isEmpty()) {
			Category cat = new Category();
			cat.extraTextTreatmentsCategory = true;
			cat.extraTextTreatments = extraTextTreatments;

			if (sorted != null) sorted.add(cat);
		}
		
		return sorted;
	}
	
	/**
	 * The argument order here is popular then favourites, the reverse of the public overload.
	 * Popular goes to index 1 when a favourites section took index 0, and to the front otherwise,
	 * so it always follows any favourites section directly.
	 */
	private static ArrayList<Category> sortTreatments(ArrayList<Treatment> treatments, ArrayList<Treatment> popularTreatments, ArrayList<Treatment> favouriteTreatments) {
		
		ArrayList<Category> sorted = sortTreatments(treatments, favouriteTreatments);
		
		if (popularTreatments != null && popularTreatments.size() > 0) {
			Category cat = new Category();
			cat.popularCategory = true;
			cat.name = "POPULÆRE BEHANDLINGER";
			cat.treatments.addAll(popularTreatments);
			
			if (favouriteTreatments != null && favouriteTreatments.size() > 0) sorted.add(1, cat);
			else sorted.add(0, cat);
			
		}
		
		return sorted;
	}
	
	/**
	 * The favourites section ends with an extra Treatment that has only an HTML description and no
	 * ID, name or price. Code walking this section therefore sees one more entry than
	 * favouriteTreatments held.
	 */
	public static ArrayList<Category> sortTreatments(ArrayList<Treatment> treatments, ArrayList<Treatment> favouriteTreatments) {
		
		ArrayList<Category> sorted = sortTreatments(treatments);
		
		if (favouriteTreatments != null && favouriteTreatments.size() > 0) {
			Category cat = new Category();
			cat.name = "MINE FAVORITTBEHANDLINGER";
			cat.favouriteCategory = true;
			cat.treatments.addAll(favouriteTreatments);
			
			Treatment treat = new Treatment();
			treat.setDescription("Du kan legge til flere favoritter under din profil <u><b>her</b></u>");
			
			cat.treatments.add(treat);
			
			sorted.add(0, cat);
			
		}
		
		return sorted;	
	}
	
	/**
	 * Groups treatments by category in first-seen order: categories A, B, A give [A with 2, B with
	 * 1]. For each treatment the existing sections are scanned one by one. A null category is
	 * replaced on the treatment object itself, so the input is modified and all such treatments
	 * share one section with an empty name.
	 */
	public static ArrayList<Category> sortTreatments(ArrayList<Treatment> treatments) {
		ArrayList<Category> sorted = new ArrayList<Category>();

		if (treatments != null && treatments.size() > 0) {
			Category cat = null;
			
			for (Treatment treatment : treatments) {
				String	treatmentCat = treatment.getCategory();
				if (treatmentCat == null) {
					treatmentCat = "";
					treatment.setCategory(treatmentCat);
				}
				
				cat				= null;
				for (Category category : sorted) {
					if (category.name != null && category.name.equals(treatmentCat)) {
						cat			= category;
						break;
					}
				}
				
				if (cat == null) {
					cat			= new Category();
					cat.name	= treatmentCat;
					sorted.add(cat);
				}
				cat.treatments.add(treatment);
			}
		}
		return sorted;
	}
	
	public static ArrayList<Treatment> treatmentsForEmployeeWithID(String employeeID, ArrayList<Treatment> allTreatments) {
		ArrayList<Treatment>	employeeTreatments = new ArrayList<Treatment>();
		
		if (allTreatments != null && employeeID != null) {
			for (Treatment t : allTreatments) {
				if (t.hasEmployeeID(employeeID)) employeeTreatments.add(t);
			}
		}
		
		return employeeTreatments;
	}
	
	/**
	 * The result follows the order of allTreatments, not of treatmentIDs, and repeated IDs do not
	 * repeat a treatment. A null for either input gives an empty list.
	 */
	public static ArrayList<Treatment> treatmentsWithTreatmentIDs(ArrayList<String> treatmentIDs, ArrayList<Treatment> allTreatments) {
		ArrayList<Treatment> returnTreatments = new ArrayList<Treatment>();
		
		if (allTreatments != null && treatmentIDs != null) {
			for (Treatment treat : allTreatments) {
				if (treatmentIDs.contains(treat.treatmentID)) returnTreatments.add(treat);
			}
		}
		
		return returnTreatments;
	}
	
	/**
	 * Returns those entries of treatmentIDs that match a treatment, ordered as in allTreatments;
	 * IDs that match nothing are dropped.
	 */
	public static ArrayList<String> treatmentsIDsContainedInArray(ArrayList<String> treatmentIDs, ArrayList<Treatment> allTreatments) {
		ArrayList<String> returnTreatmentIDs = new ArrayList<String>();
		
		if (allTreatments != null && treatmentIDs != null) {
			for (Treatment treat : allTreatments) {
				if (treatmentIDs.contains(treat.treatmentID)) returnTreatmentIDs.add(treat.treatmentID);
			}
		}
		
		return returnTreatmentIDs;
	}
	
	/**
	 * Indexes are positions within allTreatments: IDs [b] over treatments [a, b, c] give [1].
	 */
	public static ArrayList<Integer> indexesOfTreatmentsWithTreatmentIDs(ArrayList<String> treatmentIDs, ArrayList<Treatment> allTreatments) {
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		
		if (treatmentIDs != null && allTreatments != null) {
			int index = 0;
			for (Treatment treat : allTreatments) {
				if (treatmentIDs.contains(treat.treatmentID)) {
					indexes.add(index);
				}
				index++;
			}
		}
		
		return indexes;
	}
	
	/**
	 * Returns the first treatment whose ID equals treatmentID, or null when nothing matches or
	 * either input is null.
	 */
	public static Treatment treatmentWithTreatmentID(String treatmentID, ArrayList<Treatment> allTreatments) {
		
		if (treatmentID != null && allTreatments != null) {
			for (Treatment treat : allTreatments) {
				if (treatmentID.equals(treat.treatmentID )) return treat;
			}
		}
		
		return null;
	}
	
	/**
	 * The separator is added before every entry after the first, even when that entry is null or
	 * unnamed, so names A, null, B joined with ", " give "A, , B". A null list gives an empty
	 * string.
	 */
	public static String treatmentsStringForTreatments(ArrayList<Treatment> treatments, String joinString) {
		String			treatmentsString	= "";
		
		if (treatments != null) {
			int i = 0;
			for (Treatment	treat : treatments) {
				if (i != 0) treatmentsString += joinString;
				if (treat != null && treat.name != null) treatmentsString += treat.name.trim();
				i++;
			}
		}
		
		return treatmentsString;
	}
	
	public static String treatmentsStringForTreatmentsIDs(ArrayList<String> treatmentIDs, ArrayList<Treatment> allTreatments, String joinString) {
		String			treatmentsString	= "";
		// Filtering goes through treatmentsWithTreatmentIDs, so names appear in allTreatments
		// order and treats is never null.
		ArrayList<Treatment>	treats 		= Treatment.treatmentsWithTreatmentIDs(treatmentIDs, allTreatments);
		
		if (treats != null) {
			int i = 0;
			for (Treatment	treat : treats) {
				if (i != 0) treatmentsString += joinString;
				if (treat != null && treat.name != null) treatmentsString += treat.name.trim();
				i++;
			}
		}
		
		return treatmentsString;
	}
	
	public boolean	hasEmployeeID(String employeeID) {
		if (employeeID != null && employeeIDs != null && employeeIDs.contains(employeeID)) return true;
		return false;
	}
	
	@Override
	public String	toString() {
		return getName();
	}
	
	public String	getFormattedMinutes() {
		return DateUtil.formatMinutesAsHours(getMinutes());
	}
	
	public String getDescriptionWithPrice(boolean withPrice) {
		return getDescriptionWithPrice(withPrice, "\n");
	}
	
	/**
	 * An empty description counts as absent. The price line is added only when the integer part of
	 * the price is above zero, so 0.50 is left out. With price 300, description "X" and separator
	 * "\n", the result is "Fra kr: " plus the formatted 300, two newlines and "X". With neither a
	 * description nor a shown price the result is null.
	 */
	public String getDescriptionWithPrice(boolean withPrice, String separator) {
		String description = getDescription();
		if (description != null && description.length() == 0) description = null;
		
		if (withPrice && getPrice() != null && getPrice().intValue() > 0) {
			String price = NumberUtil.getFormattedCurrency(getPrice());
			if (price != null && price.length() > 0) {
				String priceString = "Fra kr: " + price;
				if (description != null) description = priceString + separator + separator + description;
				else description = priceString;
			}
		}
		
		return description;
	}
	
	@JsonProperty("TreatmentID")
	public void setTreatmentID(String treatmentID) {
		this.treatmentID = treatmentID;
	}
	
	public String getTreatmentID() {
		return treatmentID;
	}

	public String getName() {
		return name;
	}
	
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	@JsonProperty("Name")
	public void setName(String name) {
		this.name = name;
	}
	
	public int getMinutes() {
		return minutes;
	}
	
	@JsonProperty("Minutes")
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public ArrayList<String> getEmployeeIDs() {
		return employeeIDs;
	}
	
	@JsonProperty("EmployeeIDs")
	public void setEmployeeIDs(ArrayList<String> employeeIDs) {
		this.employeeIDs = employeeIDs;
	}
	
	public String getCategory() {
		return category;
	}
	
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	@JsonProperty("Category")
	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getDescription() {
		return description;
	}
	
	@JsonProperty("Description")
	public void setDescription(String description) {
		this.description = description;
	}
	
	public BigDecimal getPrice() {
		return price;
	}
	
	@JsonProperty("Price")
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	
	public boolean isHasBought() {
		return hasBought;
	}
	
	@JsonProperty("HasBought")
	public void setHasBought(boolean hasEmployeeBefore) {
		this.hasBought = hasEmployeeBefore;
	}
}
