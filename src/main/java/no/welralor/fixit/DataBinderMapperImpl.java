/*
 * Connects inflated layout resources to their generated binding classes for the data-binding
 * runtime. A layout resource id is first turned into a small local index through
 * INTERNAL_LAYOUT_ID_LOOKUP, and the view's tag is then checked against the expected
 * "layout/<name>_0" string before the matching binding is constructed. InnerLayoutIdLookup goes
 * the other way, from tag string to resource id, and InnerBrLookup turns binding-variable ids into
 * their names. collectDependencies adds the library's base-adapter mapper alongside this one.
 */
package no.welralor.fixit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.welralor.fixit.databinding.ActivityCartBindingImpl;
import no.welralor.fixit.databinding.ActivityDonationBindingImpl;
import no.welralor.fixit.databinding.ActivityProductsBindingImpl;
import no.welralor.fixit.databinding.ActivityRecommendedTreatmentContainerBindingImpl;
import no.welralor.fixit.databinding.ActivitySummaryBindingImpl;
import no.welralor.fixit.databinding.ActivityTimeBindingImpl;
import no.welralor.fixit.databinding.ActivityTreatmentContainerBindingImpl;
import no.welralor.fixit.databinding.BookingConfirmationNewBindingImpl;
import no.welralor.fixit.databinding.FragmentProductMediaBindingImpl;
import no.welralor.fixit.databinding.FragmentRecommendedTreatmentBindingImpl;
import no.welralor.fixit.databinding.ViewContentLoaderBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can mean
   * "layout not known to this mapper".
   */
  private static final int LAYOUT_ACTIVITYCART = 1;

  private static final int LAYOUT_ACTIVITYDONATION = 2;

  private static final int LAYOUT_ACTIVITYPRODUCTS = 3;

  private static final int LAYOUT_ACTIVITYRECOMMENDEDTREATMENTCONTAINER = 4;

  private static final int LAYOUT_ACTIVITYSUMMARY = 5;

  private static final int LAYOUT_ACTIVITYTIME = 6;

  private static final int LAYOUT_ACTIVITYTREATMENTCONTAINER = 7;

  private static final int LAYOUT_BOOKINGCONFIRMATIONNEW = 8;

  private static final int LAYOUT_FRAGMENTPRODUCTMEDIA = 9;

  private static final int LAYOUT_FRAGMENTRECOMMENDEDTREATMENT = 10;

  private static final int LAYOUT_VIEWCONTENTLOADER = 11;

  /**
   * Sized for the eleven layouts put into it below. Each layout constant must appear here and in
   * the switch of getDataBinder, or that layout's view gets no binding.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cart, LAYOUT_ACTIVITYCART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_donation, LAYOUT_ACTIVITYDONATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_products, LAYOUT_ACTIVITYPRODUCTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_recommended_treatment_container, LAYOUT_ACTIVITYRECOMMENDEDTREATMENTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_summary, LAYOUT_ACTIVITYSUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_time, LAYOUT_ACTIVITYTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_treatment_container, LAYOUT_ACTIVITYTREATMENTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.booking_confirmation_new, LAYOUT_BOOKINGCONFIRMATIONNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_product_media, LAYOUT_FRAGMENTPRODUCTMEDIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_recommended_treatment, LAYOUT_FRAGMENTRECOMMENDEDTREATMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_content_loader, LAYOUT_VIEWCONTENTLOADER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_time maps to 6 and reaches the activity_time case. A resource
    // id not registered above yields 0, which skips the block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout without a tag cannot be matched to a binding class, so this fails before
      // the switch is reached.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCART: {
          // The tag must equal the string exactly, including the "_0" suffix. Any other tag throws
          // instead of returning null, and the message includes the tag that was received.
          if ("layout/activity_cart_0".equals(tag)) {
            return new ActivityCartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cart is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDONATION: {
          if ("layout/activity_donation_0".equals(tag)) {
            return new ActivityDonationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_donation is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRODUCTS: {
          if ("layout/activity_products_0".equals(tag)) {
            return new ActivityProductsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_products is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRECOMMENDEDTREATMENTCONTAINER: {
          if ("layout/activity_recommended_treatment_container_0".equals(tag)) {
            return new ActivityRecommendedTreatmentContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_recommended_treatment_container is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUMMARY: {
          if ("layout/activity_summary_0".equals(tag)) {
            return new ActivitySummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTIME: {
          if ("layout/activity_time_0".equals(tag)) {
            return new ActivityTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_time is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTREATMENTCONTAINER: {
          if ("layout/activity_treatment_container_0".equals(tag)) {
            return new ActivityTreatmentContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_treatment_container is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKINGCONFIRMATIONNEW: {
          if ("layout/booking_confirmation_new_0".equals(tag)) {
            return new BookingConfirmationNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booking_confirmation_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPRODUCTMEDIA: {
          if ("layout/fragment_product_media_0".equals(tag)) {
            return new FragmentProductMediaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_product_media is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRECOMMENDEDTREATMENT: {
          if ("layout/fragment_recommended_treatment_0".equals(tag)) {
            return new FragmentRecommendedTreatmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recommended_treatment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCONTENTLOADER: {
          if ("layout/view_content_loader_0".equals(tag)) {
            return new ViewContentLoaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_content_loader is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper does not handle the given layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; any later views in the array are not examined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Once the checks above pass, this overload returns null for every layout id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and a tag missing from the table both give 0. For example,
    // "layout/activity_cart_0" gives R.layout.activity_cart.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0 or 1, since SparseArray.get returns null for an absent
    // key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The entries mirror the constants in BR, with 0 as "_all" and 1 as "viewModel". A new binding
   * variable needs an entry here so that its name can be resolved.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * The keys are the same tag strings that getDataBinder compares against. As a nested holder
   * class, the map is built only when getLayoutId first uses it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_cart_0", R.layout.activity_cart);
      sKeys.put("layout/activity_donation_0", R.layout.activity_donation);
      sKeys.put("layout/activity_products_0", R.layout.activity_products);
      sKeys.put("layout/activity_recommended_treatment_container_0", R.layout.activity_recommended_treatment_container);
      sKeys.put("layout/activity_summary_0", R.layout.activity_summary);
      sKeys.put("layout/activity_time_0", R.layout.activity_time);
      sKeys.put("layout/activity_treatment_container_0", R.layout.activity_treatment_container);
      sKeys.put("layout/booking_confirmation_new_0", R.layout.booking_confirmation_new);
      sKeys.put("layout/fragment_product_media_0", R.layout.fragment_product_media);
      sKeys.put("layout/fragment_recommended_treatment_0", R.layout.fragment_recommended_treatment);
      sKeys.put("layout/view_content_loader_0", R.layout.view_content_loader);
    }
  }
}
