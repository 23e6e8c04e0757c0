/*
 * Holds the recommended treatment fragment's list, its included loader binding and the view model
 * variable, plus static factories for the binding. The subclass implements setViewModel and
 * updates the views; getViewModel returns whatever was last stored in mViewModel, which may be
 * null. The inflate and bind overloads route through fragment_recommended_treatment's id and use
 * DataBindingUtil's default component when none is given.
 */
package no.welralor.fixit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.recomended.RecommendedTreatmentSectionViewModel;

/**
 * Binding for fragment_recommended_treatment: the recommended treatments list and the included
 * loader, shown while the view model loads.
 */
public abstract class FragmentRecommendedTreatmentBinding extends ViewDataBinding {
  @NonNull
  public final ViewContentLoaderBinding loaderView;

  @NonNull
  public final RecyclerView recycler;

  @Bindable
  protected RecommendedTreatmentSectionViewModel mViewModel;

  protected FragmentRecommendedTreatmentBinding(Object _bindingComponent, View _root, int _localFieldCount, ViewContentLoaderBinding loaderView, RecyclerView recycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loaderView = loaderView;
    // Registers the loader as a binding held by this one, so the loader's rebind requests are
    // routed through this binding.
    setContainedBinding(this.loaderView);
    this.recycler = recycler;
  }

  /**
   * The subclass stores the model, marks it dirty and schedules a rebind; null is accepted.
   */
  public abstract void setViewModel(@Nullable RecommendedTreatmentSectionViewModel viewModel);

  @Nullable
  public RecommendedTreatmentSectionViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentRecommendedTreatmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies the layout params; with attachToRoot true the view is also added to it.
   */
  @NonNull
  @Deprecated
  public static FragmentRecommendedTreatmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRecommendedTreatmentBinding>inflateInternal(inflater, R.layout.fragment_recommended_treatment, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRecommendedTreatmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRecommendedTreatmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRecommendedTreatmentBinding>inflateInternal(inflater, R.layout.fragment_recommended_treatment, null, false, component);
  }

  /**
   * Looks up the binding of a view already inflated from this layout.
   */
  public static FragmentRecommendedTreatmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRecommendedTreatmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentRecommendedTreatmentBinding)bind(component, view, R.layout.fragment_recommended_treatment);
  }
}
