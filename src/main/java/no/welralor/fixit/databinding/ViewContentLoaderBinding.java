/*
 * Creates the binding for the view_content_loader layout. Each inflate or bind overload without a
 * component argument passes DataBindingUtil's default component to its deprecated counterpart.
 * That counterpart gives the layout id to ViewDataBinding's inflateInternal or bind, which build
 * the concrete binding. The inflate overloads that take no parent inflate without attaching, so
 * the caller adds the root view itself.
 */
package no.welralor.fixit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;

/**
 * Binding for view_content_loader, the loading view that other layouts include as loaderView. It
 * declares no variables and no views besides its root.
 */
public abstract class ViewContentLoaderBinding extends ViewDataBinding {

  /**
   * Hands the component, the root and the count of observed local fields straight to
   * ViewDataBinding; the concrete binding passes zero.
   */
  protected ViewContentLoaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ViewContentLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewContentLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.view_content_loader; when attachToRoot is false, root only supplies the
    // layout parameters.
    return ViewDataBinding.<ViewContentLoaderBinding>inflateInternal(inflater, R.layout.view_content_loader, root, attachToRoot, component);
  }

  @NonNull
  public static ViewContentLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewContentLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewContentLoaderBinding>inflateInternal(inflater, R.layout.view_content_loader, null, false, component);
  }

  public static ViewContentLoaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewContentLoaderBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for a view inflated from view_content_loader and casts it to
    // this type.
    return (ViewContentLoaderBinding)bind(component, view, R.layout.view_content_loader);
  }
}
