/*
 * Binding class for the activity_donation layout. It only holds direct references to the layout's
 * twelve views: the donation image, title, description and explanation texts, three preset
 * buttons, a custom amount field, a progress loader, the fab, the toolbar and the main content
 * holder. It declares no bindable variables. The static inflate and bind helpers pass the layout
 * id to ViewDataBinding, which builds the concrete subclass that supplies these references from
 * the mapped view tree.
 */
package no.welralor.fixit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.widgets.BadgeFabLayout;

public abstract class ActivityDonationBinding extends ViewDataBinding {
  @NonNull
  public final EditText customDonationField;

  @NonNull
  public final Button donationBtnCenter;

  @NonNull
  public final Button donationBtnLeft;

  @NonNull
  public final Button donationBtnRight;

  @NonNull
  public final TextView donationDescription;

  @NonNull
  public final TextView donationExplanation;

  @NonNull
  public final ImageView donationImage;

  @NonNull
  public final TextView donationTitle;

  @NonNull
  public final BadgeFabLayout fab;

  @NonNull
  public final ContentLoadingProgressBar loader;

  @NonNull
  public final FrameLayout mainContentHolder;

  @NonNull
  public final View toolbar;

  /**
   * _localFieldCount is the number of observables the binding tracks. The donation implementation
   * passes 0, since nothing here is observed. Every view argument is stored unchanged in its
   * public final field.
   */
  protected ActivityDonationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText customDonationField, Button donationBtnCenter, Button donationBtnLeft,
      Button donationBtnRight, TextView donationDescription, TextView donationExplanation,
      ImageView donationImage, TextView donationTitle, BadgeFabLayout fab,
      ContentLoadingProgressBar loader, FrameLayout mainContentHolder, View toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.customDonationField = customDonationField;
    this.donationBtnCenter = donationBtnCenter;
    this.donationBtnLeft = donationBtnLeft;
    this.donationBtnRight = donationBtnRight;
    this.donationDescription = donationDescription;
    this.donationExplanation = donationExplanation;
    this.donationImage = donationImage;
    this.donationTitle = donationTitle;
    this.fab = fab;
    this.loader = loader;
    this.mainContentHolder = mainContentHolder;
    this.toolbar = toolbar;
  }

  /**
   * Inflates using the default binding component, attaching to root only when attachToRoot is
   * true.
   */
  @NonNull
  public static ActivityDonationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDonationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Delegates to ViewDataBinding.inflateInternal with the activity_donation layout id and the
    // given parent and component.
    return ViewDataBinding.<ActivityDonationBinding>inflateInternal(inflater, R.layout.activity_donation, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so no layout params come from a container.
   */
  @NonNull
  public static ActivityDonationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDonationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The root is null and attachToRoot is false here, so the caller must add the returned root
    // view to a hierarchy itself.
    return ViewDataBinding.<ActivityDonationBinding>inflateInternal(inflater, R.layout.activity_donation, null, false, component);
  }

  /**
   * For a view that is already inflated, such as an activity's content view, using the default
   * component.
   */
  public static ActivityDonationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDonationBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of activity_donation. The generic result is cast to this binding
    // type.
    return (ActivityDonationBinding)bind(component, view, R.layout.activity_donation);
  }
}
