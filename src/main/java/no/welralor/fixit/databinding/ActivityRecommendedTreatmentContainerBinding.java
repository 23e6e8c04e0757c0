/*
 * Declares typed references to the recommended treatment container's views and the static ways to
 * get its binding. The inflate overloads inflate activity_recommended_treatment_container, either
 * under an optional parent or detached, and all of them end in inflateInternal with that layout
 * id. bind instead wraps a view that is already inflated. The overloads without a component
 * argument pass DataBindingUtil's default component, so callers normally need only those.
 */
package no.welralor.fixit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.widgets.ExtendedFabLayout;

/**
 * Binding for activity_recommended_treatment_container. It only holds references to the layout's
 * views and declares no variables.
 */
public abstract class ActivityRecommendedTreatmentContainerBinding extends ViewDataBinding {
  @NonNull
  public final ExtendedFabLayout extFab;

  @NonNull
  public final ViewPagerIndicator indicator;

  @NonNull
  public final FrameLayout mainContentHolder;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final View toolbar;

  /**
   * Stores the views the subclass found in the layout; _localFieldCount, the number of observables
   * the subclass tracks, goes straight to the base class.
   */
  protected ActivityRecommendedTreatmentContainerBinding(Object _bindingComponent, View _root, int _localFieldCount, ExtendedFabLayout extFab, ViewPagerIndicator indicator, FrameLayout mainContentHolder, ViewPager pager, View toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.extFab = extFab;
    this.indicator = indicator;
    this.mainContentHolder = mainContentHolder;
    this.pager = pager;
    this.toolbar = toolbar;
  }

  /**
   * root supplies the layout params; with attachToRoot true the inflated view is also added to it.
   */
  @NonNull
  public static ActivityRecommendedTreatmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRecommendedTreatmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityRecommendedTreatmentContainerBinding>inflateInternal(inflater, R.layout.activity_recommended_treatment_container, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRecommendedTreatmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With no parent, the layout is inflated detached and attachToRoot is fixed to false.
   */
  @NonNull
  @Deprecated
  public static ActivityRecommendedTreatmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityRecommendedTreatmentContainerBinding>inflateInternal(inflater, R.layout.activity_recommended_treatment_container, null, false, component);
  }

  /**
   * Looks up the binding of a view already inflated from this layout, using this layout's id.
   */
  public static ActivityRecommendedTreatmentContainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRecommendedTreatmentContainerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityRecommendedTreatmentContainerBinding)bind(component, view, R.layout.activity_recommended_treatment_container);
  }
}
