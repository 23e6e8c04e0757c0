/*
 * Holds one booking, either a treatment appointment or a product order, and carries it between
 * screens and to the server. Parcel writing and the private Parcel constructor move the fields as
 * one fixed sequence of values, so their order must match. JSON goes out only through the getters
 * that carry @JsonProperty, under the server's property names. The transient fields hold the
 * booking flow's working state. Employee queries join employeeIDs, the site's employees and each
 * Treatment's own employee list. Product methods keep one ProductBooking per item ID and adjust,
 * price, limit and prune those amounts against catalogue lists.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import no.welralor.fixit.util.DateUtil;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Booking implements Parcelable {

    /**
     * Intent extra keys; they are prefixed with the class name so they do not clash with other
     * extras.
     */
    public static final String EXTRA_BOOKING = "no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING";
    public static final String EXTRA_FROM_MAIN_MENU = "no.welralor.fixit.model.vo.Booking.EXTRA_FROM_MAIN_MENU";
    private String appointmentID;
    private String customerID;
    private String siteID;
    private ArrayList<String> employeeIDs;
    private Date date;
    private ArrayList<String> treatmentIDs;
    private ArrayList<ProductBooking> products;
    /**
     * Both reminders default to 1 and go out as strings through IntegerAsStringSerializer.
     */
    private int hourReminder = 1;
    private int dayReminder = 1;
    private boolean lockedOnEmployee = false;
    private String comment;
    /**
     * The transient fields are flow state that Java serialization skips. Most of them are still
     * parcelled below, so they survive passing the booking between screens.
     */
    public transient ArrayList<Treatment> treatments;
    public transient Customer customer;
    public transient Site site;
    public transient Date selectedDate;
    public transient Date bookingStarted;
    /**
     * Set to true by setEmployeeIDs whatever list is passed, including null or an empty list.
     */
    public transient boolean hasSetEmployee;
    public transient boolean skipProductBookingStep;
    public transient boolean onlyProductsEdit;
    public transient HashMap<String, DonationCampaignItem> donationCampaignItems;

    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    /**
     * Starts every collection empty, so a new booking can be queried and added to without null
     * checks until a setter replaces a list with null.
     */
    public Booking() {
        employeeIDs = new ArrayList<>();
        treatmentIDs = new ArrayList<>();
        products = new ArrayList<>();
        treatments = new ArrayList<>();
        donationCampaignItems = new HashMap<>();
    }

    /**
     * this() runs first so readStringList has lists to fill. Each read must stay in the same
     * position as its write in writeToParcel, or every later field gets the wrong bytes.
     */
    private Booking(Parcel in) {
        this();
        appointmentID = in.readString();
        customerID = in.readString();
        siteID = in.readString();
        in.readStringList(employeeIDs);
        // Dates are parcelled as epoch millis, with -1 standing for null
        long dateNum = in.readLong();
        date = dateNum == -1 ? null : new Date(dateNum);
        in.readStringList(treatmentIDs);
        hourReminder = in.readInt();
        dayReminder = in.readInt();
        // Booleans travel as ints, where 1 means true and anything else false.
        lockedOnEmployee = in.readInt() == 1;
        comment = in.readString();
        long selectedDateNum = in.readLong();
        selectedDate = selectedDateNum == -1 ? null : new Date(selectedDateNum);
        long bookingStartedNum = in.readLong();
        bookingStarted = bookingStartedNum == -1 ? null : new Date(bookingStartedNum);
        // createTypedArrayList builds new lists, replacing the empty ones made by this().
        treatments = in.createTypedArrayList(Treatment.CREATOR);
        customer = in.readParcelable(Customer.class.getClassLoader());
        site = in.readParcelable(Site.class.getClassLoader());
        products = in.createTypedArrayList(ProductBooking.CREATOR);
        skipProductBookingStep = in.readInt() == 1;
        onlyProductsEdit = in.readInt() == 1;
        hasSetEmployee = in.readInt() == 1;
    }

    /**
     * Write order is the contract with the Parcel constructor; add or move a field in both places
     * together. Null dates go out as -1 and booleans as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appointmentID);
        dest.writeString(customerID);
        dest.writeString(siteID);
        dest.writeStringList(employeeIDs);
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeStringList(treatmentIDs);
        dest.writeInt(hourReminder);
        dest.writeInt(dayReminder);
        dest.writeInt(lockedOnEmployee ? 1: 0);
        dest.writeString(comment);
        dest.writeLong(selectedDate != null ? selectedDate.getTime() : -1);
        dest.writeLong(bookingStarted != null ? bookingStarted.getTime() : -1);
        dest.writeTypedList(treatments);
        dest.writeParcelable(customer, flags);
        dest.writeParcelable(site, flags);
        dest.writeTypedList(products);
        dest.writeInt(skipProductBookingStep ? 1 : 0);
        dest.writeInt(onlyProductsEdit ? 1 : 0);
        dest.writeInt(hasSetEmployee ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean hasEmployeeID(String aEmployeeID) {
        return employeeIDs != null && employeeIDs.contains(aEmployeeID);
    }

    public boolean hasEmployees() {
        return employeeIDs != null && employeeIDs.size() != 0;
    }

    /**
     * The catch turns a null employeeIDs list into false instead of an exception.
     */
    public boolean removeEmployeeID(String aEmployeeID) {
        try {
            return employeeIDs.remove(aEmployeeID);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasTreatments() {
        return treatmentIDs != null && treatmentIDs.size() != 0;
    }

    /**
     * Compares after trimming and ignoring case, so " abc" matches "ABC". A null argument or null
     * list gives false. The loop does not stop early, so the result is the same however many times
     * the ID appears.
     */
    public boolean hasTreatmentID(String aTreatmentID) {
        boolean hasID = false;
        if (treatmentIDs != null && aTreatmentID != null) {
            for (String treatmentID : treatmentIDs) {
                if (treatmentID.trim().equalsIgnoreCase(aTreatmentID.trim())) {
                    hasID = true;
                }
            }
        }
        return hasID;
    }

    /**
     * Removes the ID from treatmentIDs by exact equals and drops every Treatment with that ID from
     * treatments. The result reflects only the ID list: it is false if the ID was absent there,
     * even when treatments changed. If either list is null, the catch returns false.
     */
    public boolean removeTreatmentID(String aTreatmentID) {
        try {
            boolean isRemoved = treatmentIDs.remove(aTreatmentID);
            for (Iterator<Treatment> iterator = treatments.iterator(); iterator.hasNext(); ) {
                Treatment treatment = iterator.next();
                if (treatment.getTreatmentID() != null && treatment.getTreatmentID().equals(aTreatmentID)) {
                    iterator.remove();
                }
            }
            return isRemoved;
        } catch (Exception e) {
            return false;
        }
    }

    public void clearTreatments() {
        if (treatmentIDs != null) {
            treatmentIDs.clear();
        }
        if (treatments != null) {
            treatments.clear();
        }
    }

    /**
     * True only when every treatment lists the employee. A null treatment fails the check. An
     * empty treatments list returns true, because nothing fails.
     */
    public boolean employeeIDHasAllTreatments(String employeeID) {
        if (treatments != null && employeeID != null) {
            for (Treatment treatment : treatments) {
                if (treatment == null || !treatment.hasEmployeeID(employeeID)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Filters the site's employees down to those able to do all chosen treatments. With no site
     * the result is empty.
     */
    public ArrayList<String> getEmployeeIDsWhoHasAllTreatments() {
        ArrayList<String> employeeIDsWhoHasAllTreatments = new ArrayList<>();
        if (site != null) {
            for (String employeeID : site.getEmployeeIDs()) {
                if (employeeIDHasAllTreatments(employeeID)) {
                    employeeIDsWhoHasAllTreatments.add(employeeID);
                }
            }
        }
        return employeeIDsWhoHasAllTreatments;
    }

    /**
     * Once any employee is chosen, returns the booking's own list rather than a copy, so changes
     * to the result change the booking.
     */
    public ArrayList<String> getSelectedEmployeeIDsWhoHasAllTreatments() {
        if (hasEmployees()) {
            return employeeIDs;
        } else {
            return getEmployeeIDsWhoHasAllTreatments();
        }
    }

    /**
     * Gives an ID only when exactly one employee is chosen. It gives null for none or for several.
     */
    public String getSelectedEmployeeID() {
        if (hasEmployees() && employeeIDs.size() == 1) {
            return employeeIDs.get(0);
        }
        return null;
    }

    @Override
    public String toString() {
        return Treatment.treatmentsStringForTreatments(treatments, ",");
    }

    /**
     * Matches on the item ID with equals. It needs a non-null products list and items with IDs.
     */
    public boolean hasProductID(String aProductID) {
        for (ProductBooking productBooking : products) {
            if (productBooking.getItem().getItemId().equals(aProductID)) {
                return true;
            }
        }
        return false;
    }

    public ProductBooking getProductBooking(ShopItem item) {
        for (ProductBooking productBooking : products) {
            if (productBooking.getItem().getItemId().equals(item.getItemId())) {
                return productBooking;
            }
        }
        return null;
    }

    public int getProductAmount(ShopItem item) {
        ProductBooking productBooking = getProductBooking(item);
        return productBooking == null ? 0 : productBooking.getAmount();
    }

    /**
     * A missing item is added with amount 0 and then bumped, so the first call returns 1. Stock
     * limits are not checked here; canAddProduct holds those rules.
     */
    public int incrementProduct(ShopItem item) {
        ProductBooking productBooking = getProductBooking(item);
        if (productBooking == null) {
            productBooking = new ProductBooking(item, 0);
            products.add(productBooking);
        }
        productBooking.amount++;
        return productBooking.amount;
    }

    /**
     * Stores the amount as given, zero or negative included. removeEmptyProducts later drops
     * entries below 1.
     */
    public void setShopItemAmount(ShopItem item, int amount) {
        ProductBooking productBooking = getProductBooking(item);
        if (productBooking == null) {
            products.add(new ProductBooking(item, amount));
        } else {
            productBooking.setAmount(amount);
        }
    }

    /**
     * Collects first and removes afterwards, because removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    public void removeEmptyProducts() {
        ArrayList<ProductBooking> delList = new ArrayList<>();
        for (ProductBooking productBooking : getProducts()) {
            if (productBooking.getAmount() < 1) {
                delList.add(productBooking);
            }
        }
        getProducts().removeAll(delList);
    }

    public boolean removeProduct(ShopItem item) {
        ProductBooking productBooking = getProductBooking(item);
        if (productBooking != null) {
            return getProducts().remove(productBooking);
        }
        return false;
    }

    /**
     * The amount never drops below 0, and the entry stays in the list at 0. For example, amount 1
     * goes to 0 and returns 0. An unknown item returns 0 and adds nothing.
     */
    public int decrementProduct(ShopItem item) {
        ProductBooking productBooking = getProductBooking(item);
        if (productBooking == null) {
            return 0;
        }
        productBooking.amount--;
        if (productBooking.amount < 0) productBooking.amount = 0;
        return productBooking.amount;
    }

    public int getTotalProductAmount() {
        int totAmount = 0;
        for (ProductBooking productBooking : products) {
            totAmount += productBooking.amount;
        }
        return totAmount;
    }

    /**
     * Every item needs a price: getTotalPrice returns null when the unit price is null, and
     * BigDecimal.add throws on null. An empty list gives 0.
     */
    public BigDecimal getTotalProductPrice() {
        BigDecimal price = new BigDecimal(0);
        for (ProductBooking productBooking : products) {
            price = price.add(productBooking.getTotalPrice());
        }
        return price;
    }

	public void removeAllProducts() {
		getProducts().clear();
	}

    /**
     * Swaps each entry's item for the Product with the same ID, so later reads see the fresh
     * catalogue data. Entries with no match keep their old item. If IDs repeat, the last match
     * wins.
     */
    public void setProductsInProductAmounts(ArrayList<Product> products) {
        for (ProductBooking productBooking : getProducts()) {
            for (Product product : products) {
                if (product.getProductID().equals(productBooking.getItem().getItemId())) {
                    productBooking.setProduct(product);
                }
            }
        }
    }

    /**
     * An entry counts as missing only when its item ID appears in none of the three lists; null
     * lists are skipped. With all three null, every product is missing. Each entry is logged as
     * found or missing.
     */
    public ArrayList<ShopItem> getMissingProducts(ArrayList<Campaign> campaigns, ArrayList<Product> products1, ArrayList<Product> products2) {
        ArrayList<ShopItem> missingProducts = new ArrayList<>();
        for (ProductBooking productBooking : getProducts()) {
            boolean productMatch = false;
            if (campaigns != null) {
                for (ShopItem campaign : campaigns) {
                    if (campaign.getItemId().equals(productBooking.getItem().getItemId())) {
                        productMatch = true;
                    }
                }
            }
            if (products1 != null) {
                for (Product product : products1) {
                    if (product.getProductID().equals(productBooking.getItem().getItemId())) {
                        productMatch = true;
                    }
                }
            }
            if (products2 != null) {
                for (Product product : products2) {
                    if (product.getProductID().equals(productBooking.getItem().getItemId())) {
                        productMatch = true;
                    }
                }
            }
            if (productMatch) {
                Log.i("fixit", "has product: " + productBooking.getItem().getName());
            } else {
                Log.i("fixit", "missing product: " + productBooking.getItem().getName());
                missingProducts.add(productBooking.getItem());
            }
        }
        return missingProducts;
    }

    /**
     * Returns true when at least one product was found missing and removed.
     */
    public boolean removeMissingProducts(ArrayList<Campaign> campaigns, ArrayList<Product> products1, ArrayList<Product> products2) {
        ArrayList<ShopItem> missingProducts = getMissingProducts(campaigns, products1, products2);
        if (missingProducts != null && missingProducts.size() > 0) {
            for (ShopItem missingProduct : missingProducts) {
                removeProduct(missingProduct);
            }
            return true;
        }
        return false;
    }

    /**
     * The limit starts unbounded. An available amount other than -1 caps it at stock, and a
     * positive maximum amount lowers it further. Example: available 5, maximum 3, current 3 gives
     * 3 < 3, so false. Available -1, maximum 0, current 100 gives true. Items that cannot be
     * ordered are always refused.
     */
    public boolean canAddProduct(ShopItem item) {
        boolean allow = item.isCanOrder();
        if (allow) {
            int currentAmt = getProductAmount(item);
            int max = Integer.MAX_VALUE;
            if (item.getAvailableAmount() != -1 ) max = item.getAvailableAmount();
            if (item.getMaximumAmount() > 0 && item.getMaximumAmount() < max) max = item.getMaximumAmount();
            allow = currentAmt < max;
        }
        return allow;
    }

    /**
     * A booking counts as a treatment booking once it has both a date and at least one treatment
     * ID.
     */
    public boolean isPartOfTreatmentBooking() {
        return date != null && hasTreatments();
    }

    /**
     * A plain product order has no existing appointment, no treatment booking and is not in
     * products-only edit mode.
     */
    public boolean isProductOrder() {
        return !onlyProductsEdit && getAppointmentID() == null && !isPartOfTreatmentBooking();
    }

    /**
     * A booking that is not yet saved, or has no date, can always change. Otherwise the site's
     * cancellation hours are subtracted from the appointment time. Example: 14:00 with 24 hours
     * gives 14:00 the day before, and changes are allowed only while now is before that. Here site
     * must be set, since it is dereferenced.
     */
    public boolean canChangeDate() {
        if (appointmentID == null || date == null) return true;
        int bookingCancelHours = site.getCancellationConfig();
        Calendar appointmentDateWithCancellationTimeframe = DateUtil.getCalendar();
        appointmentDateWithCancellationTimeframe.setTime(date);
        appointmentDateWithCancellationTimeframe.add(Calendar.HOUR_OF_DAY, -bookingCancelHours);
        boolean canCancel = appointmentDateWithCancellationTimeframe.after(DateUtil.getCalendar());
        return canCancel;
    }

    /**
     * Omitted from the JSON when null, so a new booking sends no existing appointment ID.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("existingAppointmentId")
    public String getAppointmentID() {
        return appointmentID;
    }

    public void setAppointmentID(String appointmentID) {
        this.appointmentID = appointmentID;
    }

    @JsonProperty("customerId")
    public String _getCustomerID() {
        return getCustomerID();
    }

    @JsonProperty("customerID")
    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    @JsonProperty("site")
    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    @JsonProperty("employees")
    @JsonSerialize(using = CustomSerializers.CommaSeparatedListWithTrailingCommaSerializer.class)
    public ArrayList<String> getEmployeeIDs() {
        return employeeIDs;
    }

    /**
     * Marks that an employee choice was made, which lets the flow tell an explicit empty choice
     * apart from none.
     */
    public void setEmployeeIDs(ArrayList<String> employeeIDs) {
        this.hasSetEmployee = true;
        this.employeeIDs = employeeIDs;
    }

    @JsonProperty("date")
    @JsonSerialize(using = CustomSerializers.SqlDateTimeSerializer.class)
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @JsonProperty("treatments")
    @JsonSerialize(using = CustomSerializers.CommaSeparatedListWithTrailingCommaSerializer.class)
    public ArrayList<String> getTreatmentIDs() {
        return treatmentIDs;
    }

    public void setTreatmentIDs(ArrayList<String> treatmentIDs) {
        this.treatmentIDs = treatmentIDs;
    }

    @JsonProperty("hourReminder")
    @JsonSerialize(using = CustomSerializers.IntegerAsStringSerializer.class)
    public int getHourReminder() {
        return hourReminder;
    }

    public void setHourReminder(int hourReminder) {
        this.hourReminder = hourReminder;
    }

    @JsonProperty("dayReminder")
    @JsonSerialize(using = CustomSerializers.IntegerAsStringSerializer.class)
    public int getDayReminder() {
        return dayReminder;
    }

    public void setDayReminder(int dayReminder) {
        this.dayReminder = dayReminder;
    }

    @JsonProperty("lockedOnEmployee")
    @JsonSerialize(using = CustomSerializers.BooleanAsNumericStringSerializer.class)
    public boolean isLockedOnEmployee() {
        return lockedOnEmployee;
    }

    public void setLockedOnEmployee(boolean lockedOnEmployee) {
        this.lockedOnEmployee = lockedOnEmployee;
    }

    @JsonProperty("products")
    public ArrayList<ProductBooking> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductBooking> products) {
        this.products = products;
    }

    @JsonProperty("comment")
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        // A blank or whitespace-only comment becomes null, for example "   " gives null. A
        // non-blank comment is kept untrimmed.
        this.comment = comment == null || TextUtils.isEmpty(comment.trim()) ? null : comment;
    }

    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductBooking implements Parcelable {

        private ShopItem item;
        private int amount;

        public static final Creator<ProductBooking> CREATOR = new Creator<ProductBooking>() {
            @Override
            public ProductBooking createFromParcel(Parcel in) {
                return new ProductBooking(in);
            }

            @Override
            public ProductBooking[] newArray(int size) {
                return new ProductBooking[size];
            }
        };

        private ProductBooking() {}

        private ProductBooking(Parcel in) {
            this();
            // Reads the item with Product's class loader. The concrete parcelled type of the item
            // is recorded in the parcel by writeParcelable.
            item = in.readParcelable(Product.class.getClassLoader());
            amount = in.readInt();
        }

        public ProductBooking(ShopItem item, int amount) {
            this();
            this.item = item;
            this.amount = amount;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(item, flags);
            dest.writeInt(amount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return item != null ? item.getName() : null;
        }

        /**
         * The separator is added before every entry after the first, even when an entry adds no
         * name. For example, names A, none, B with "," give "A,,B". Names are trimmed, and a null
         * list gives "".
         */
        public static String productAmountsString(ArrayList<ProductBooking> products, String separator) {
            String prodStr = "";
            if (products != null) {
                int cnt = 0;
                for (ProductBooking product : products) {
                    if (cnt != 0) prodStr += separator;
                    if (product != null && product.getItem() != null && product.getItem().getName() != null) prodStr += product.getItem().getName().trim();
                    cnt++;
                }
            }
            return prodStr;
        }

        /**
         * Returns null when the item has no unit price. Otherwise it multiplies by the amount, for
         * example 49.50 times 3 gives 148.50.
         */
        public BigDecimal getTotalPrice() {
            BigDecimal unitPrice = item.getPrice();
            if (unitPrice == null) return null;
            return unitPrice.multiply(new BigDecimal(getAmount()));
        }

        /**
         * Key and Value give the server an item ID to amount pair, using the names it expects.
         */
        @JsonProperty("Key")
        public String getKey() {
            return item.getItemId();
        }

        @JsonProperty("Value")
        public int getValue() {
            return amount;
        }

        public ShopItem getItem() {
            return item;
        }

        /**
         * Used by setProductsInProductAmounts to replace the item with the matching catalogue
         * Product while keeping the amount.
         */
        public void setProduct(Product item) {
            this.item = item;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
