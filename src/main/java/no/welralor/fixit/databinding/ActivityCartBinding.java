/*
 * Base binding for the activity_cart layout. It exposes the floating action button, the included
 * content-loader binding, the toolbar view and a bindable CartViewModel. The static inflate and
 * bind helpers pass that layout id to ViewDataBinding, which builds the concrete subclass that
 * performs the actual binding. setViewModel is left abstract so the subclass can mark its state
 * dirty and schedule a rebind.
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

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.cart.CartViewModel;
import no.welralor.fixit.activity.bookingnew.widgets.BadgeFabLayout;

public abstract class ActivityCartBinding extends ViewDataBinding {
  @NonNull
  public final BadgeFabLayout fab;

  @NonNull
  public final ViewContentLoaderBinding loaderView;

  @NonNull
  public final View toolbar;

  /**
   * Read by getViewModel and replaced only through the subclass's setViewModel.
   */
  @Bindable
  protected CartViewModel mViewModel;

  protected ActivityCartBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BadgeFabLayout fab, ViewContentLoaderBinding loaderView, View toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fab = fab;
    this.loaderView = loaderView;
    // Links the included loader binding to this one so that its rebind requests are routed through
    // this parent binding.
    setContainedBinding(this.loaderView);
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable CartViewModel viewModel);

  @Nullable
  public CartViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * The non-deprecated overloads fill in DataBindingUtil.getDefaultComponent() and delegate to the
   * component-taking variants.
   */
  @NonNull
  public static ActivityCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_cart into an optional parent, attaching only when attachToRoot is true.
    return ViewDataBinding.<ActivityCartBinding>inflateInternal(inflater, R.layout.activity_cart, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attaching, so no parent layout params are applied to the
    // inflated root.
    return ViewDataBinding.<ActivityCartBinding>inflateInternal(inflater, R.layout.activity_cart, null, false, component);
  }

  /**
   * Binds a view that is already inflated, using the default component.
   */
  public static ActivityCartBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCartBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of activity_cart. The result is cast from the generic binding
    // returned for that layout id.
    return (ActivityCartBinding)bind(component, view, R.layout.activity_cart);
  }
}
