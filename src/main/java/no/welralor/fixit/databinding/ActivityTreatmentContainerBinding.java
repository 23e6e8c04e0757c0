/*
 * Declares the typed handle for the activity_treatment_container layout: final references to its
 * id'd views, the included loader as a nested binding, and a bindable TreatmentViewModel. The
 * static inflate and bind methods pass the layout id to ViewDataBinding, and the data binding
 * library supplies the concrete subclass. Callers then set the view model; getViewModel returns
 * null until they do.
 */
package no.welralor.fixit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.treatments.TreatmentViewModel;
import no.welralor.fixit.activity.bookingnew.widgets.BadgeFabLayout;
import no.welralor.fixit.activity.bookingnew.widgets.topbar.TopBarCartLayout;

/**
 * As in ActivityTimeBinding, only view references and factories live here, and setViewModel and
 * rebinding are left to the subclass.
 */
public abstract class ActivityTreatmentContainerBinding extends ViewDataBinding {
  @NonNull
  public final View bsView;

  @NonNull
  public final View cover;

  /**
   * Typed as BadgeFabLayout, not a plain FloatingActionButton, so callers get that widget's own
   * API directly.
   */
  @NonNull
  public final BadgeFabLayout fab;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final CircleImageView imageSelectedEmployee;

  @NonNull
  public final View lineBottom1;

  /**
   * The included loader layout's binding rather than a View; its views are reached through
   * loaderView.getRoot().
   */
  @NonNull
  public final ViewContentLoaderBinding loaderView;

  @NonNull
  public final FrameLayout mainContentHolder;

  @NonNull
  public final NestedScrollView nestedContainer;

  @NonNull
  public final RecyclerView recyclerTreatments;

  @NonNull
  public final RecyclerView recyclerTreatmentsFav;

  @NonNull
  public final TextView subTitleTreatmentsTv;

  @NonNull
  public final TextView titleTreatmentsTv;

  @NonNull
  public final View toolbar;

  @NonNull
  public final TopBarCartLayout topBarCart;

  /**
   * Read by getViewModel and written by the subclass setter before it requests a rebind.
   */
  @Bindable
  protected TreatmentViewModel mViewModel;

  protected ActivityTreatmentContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View bsView, View cover, BadgeFabLayout fab,
      ConstraintLayout headerContainer, CircleImageView imageSelectedEmployee, View lineBottom1,
      ViewContentLoaderBinding loaderView, FrameLayout mainContentHolder,
      NestedScrollView nestedContainer, RecyclerView recyclerTreatments,
      RecyclerView recyclerTreatmentsFav, TextView subTitleTreatmentsTv,
      TextView titleTreatmentsTv, View toolbar, TopBarCartLayout topBarCart) {
    // The local field count sizes the table of observable listeners that the subclass registers.
    super(_bindingComponent, _root, _localFieldCount);
    this.bsView = bsView;
    this.cover = cover;
    this.fab = fab;
    this.headerContainer = headerContainer;
    this.imageSelectedEmployee = imageSelectedEmployee;
    this.lineBottom1 = lineBottom1;
    this.loaderView = loaderView;
    // Must come after the assignment because it reads the field. It links the included binding so
    // its pending changes run together with this binding's.
    setContainedBinding(this.loaderView);
    this.mainContentHolder = mainContentHolder;
    this.nestedContainer = nestedContainer;
    this.recyclerTreatments = recyclerTreatments;
    this.recyclerTreatmentsFav = recyclerTreatmentsFav;
    this.subTitleTreatmentsTv = subTitleTreatmentsTv;
    this.titleTreatmentsTv = titleTreatmentsTv;
    this.toolbar = toolbar;
    this.topBarCart = topBarCart;
  }

  /**
   * Null is accepted, which detaches the layout from any model.
   */
  public abstract void setViewModel(@Nullable TreatmentViewModel viewModel);

  @Nullable
  public TreatmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityTreatmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the DataBindingComponent registered with DataBindingUtil, which is null if
    // none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent as an Object.
   *
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
   */
  @NonNull
  @Deprecated
  public static ActivityTreatmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<ActivityTreatmentContainerBinding>inflateInternal(inflater, R.layout.activity_treatment_container, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTreatmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent as an Object.
   *
   * @deprecated use {@link #inflate(LayoutInflater)} instead.
   */
  @NonNull
  @Deprecated
  public static ActivityTreatmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<ActivityTreatmentContainerBinding>inflateInternal(inflater, R.layout.activity_treatment_container, null, false, component);
  }

  /**
   * Wraps an already inflated activity_treatment_container root view instead of inflating a new
   * hierarchy.
   */
  public static ActivityTreatmentContainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent as an Object.
   *
   * @deprecated use {@link #bind(View)} instead.
   */
  @Deprecated
  public static ActivityTreatmentContainerBinding bind(@NonNull View view, Object component) {
    return (ActivityTreatmentContainerBinding)bind(component, view, R.layout.activity_treatment_container);
  }
}
