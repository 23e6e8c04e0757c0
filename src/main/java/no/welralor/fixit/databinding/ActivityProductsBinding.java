/*
 * Base binding for the activity_products layout. It holds public references to eleven views,
 * including the included content-loader binding, the fab, the products, recommended and related
 * containers, the empty-state views and the toolbar. It also holds a bindable ProductsViewModel.
 * The static inflate and bind helpers give the layout id to ViewDataBinding, which builds the
 * concrete subclass. setViewModel is abstract, so how a new model triggers a rebind depends on
 * that subclass, while getViewModel just returns the stored field.
 */
package no.welralor.fixit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.products.ProductsViewModel;
import no.welralor.fixit.activity.bookingnew.widgets.BadgeFabCartLayout;

public abstract class ActivityProductsBinding extends ViewDataBinding {
  @NonNull
  public final BadgeFabCartLayout fab;

  @NonNull
  public final ViewContentLoaderBinding loaderView;

  @NonNull
  public final FrameLayout mainContentHolder;

  @NonNull
  public final LinearLayout productsContainer;

  @NonNull
  public final FrameLayout productsContentFl;

  @NonNull
  public final Button productsEmptyBtn;

  @NonNull
  public final LinearLayout productsEmptyLl;

  @NonNull
  public final TextView productsEmptyTv;

  @NonNull
  public final LinearLayout recommendedContainer;

  @NonNull
  public final LinearLayout relatedContainer;

  @NonNull
  public final View toolbar;

  /**
   * Whatever model the subclass stores; read back by getViewModel.
   */
  @Bindable
  protected ProductsViewModel mViewModel;

  /**
   * _localFieldCount sets how many observables the subclass may register. The view arguments come
   * from the mapped bindings array in the subclass constructor.
   */
  protected ActivityProductsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BadgeFabCartLayout fab, ViewContentLoaderBinding loaderView, FrameLayout mainContentHolder,
      LinearLayout productsContainer, FrameLayout productsContentFl, Button productsEmptyBtn,
      LinearLayout productsEmptyLl, TextView productsEmptyTv, LinearLayout recommendedContainer,
      LinearLayout relatedContainer, View toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fab = fab;
    this.loaderView = loaderView;
    // Links the included loader binding to this parent, so its rebind requests go through this
    // binding.
    setContainedBinding(this.loaderView);
    this.mainContentHolder = mainContentHolder;
    this.productsContainer = productsContainer;
    this.productsContentFl = productsContentFl;
    this.productsEmptyBtn = productsEmptyBtn;
    this.productsEmptyLl = productsEmptyLl;
    this.productsEmptyTv = productsEmptyTv;
    this.recommendedContainer = recommendedContainer;
    this.relatedContainer = relatedContainer;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable ProductsViewModel viewModel);

  /**
   * May be null until setViewModel has been called with a model.
   */
  @Nullable
  public ProductsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component and attaches to root only when requested.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads end here or in the parentless variant below, always with the
    // activity_products layout id.
    return ViewDataBinding.<ActivityProductsBinding>inflateInternal(inflater, R.layout.activity_products, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityProductsBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation. The caller must place the returned root in a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and false for attaching, no container layout params are applied.
    return ViewDataBinding.<ActivityProductsBinding>inflateInternal(inflater, R.layout.activity_products, null, false, component);
  }

  public static ActivityProductsBinding bind(@NonNull View view) {
    // Wraps an already inflated activity_products root with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProductsBinding bind(@NonNull View view, @Nullable Object component) {
    // Fails with a class cast if the view was not inflated from activity_products.
    return (ActivityProductsBinding)bind(component, view, R.layout.activity_products);
  }
}
