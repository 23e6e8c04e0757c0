/*
 * Provides typed references to the product media layout's three images and the static factories
 * for its binding. The inflate overloads go through inflateInternal with fragment_product_media,
 * the bind overloads look up the binding of an existing view, and the overloads without a
 * component use DataBindingUtil's default one.
 */
package no.welralor.fixit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;

/**
 * Binding for fragment_product_media: the media image, its shadow and the play button. It declares
 * no variables.
 */
public abstract class FragmentProductMediaBinding extends ViewDataBinding {
  @NonNull
  public final ImageView mediaIv;

  @NonNull
  public final ImageView playBtn;

  @NonNull
  public final ImageView shadowIv;

  /**
   * The argument order is mediaIv, playBtn, shadowIv, not the slot order; the subclass passes
   * slots 1, 3 and 2 to match.
   */
  protected FragmentProductMediaBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView mediaIv, ImageView playBtn, ImageView shadowIv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mediaIv = mediaIv;
    this.playBtn = playBtn;
    this.shadowIv = shadowIv;
  }

  /**
   * root supplies the layout params; with attachToRoot true the view is also added to it.
   */
  @NonNull
  public static FragmentProductMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProductMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentProductMediaBinding>inflateInternal(inflater, R.layout.fragment_product_media, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentProductMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the view is returned detached.
   */
  @NonNull
  @Deprecated
  public static FragmentProductMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentProductMediaBinding>inflateInternal(inflater, R.layout.fragment_product_media, null, false, component);
  }

  /**
   * For a view inflated from fragment_product_media elsewhere.
   */
  public static FragmentProductMediaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentProductMediaBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentProductMediaBinding)bind(component, view, R.layout.fragment_product_media);
  }
}
