/*
 * Declares the typed handle for the activity_time layout: one final reference per id'd view, the
 * included loader layout as its own nested binding, and a bindable TimeViewModel slot. The static
 * inflate and bind methods pass the activity_time layout id to ViewDataBinding, and the data
 * binding library supplies the concrete subclass that fills these fields. Callers inflate or bind
 * first, then call setViewModel. Until that call, getViewModel returns null and only the view
 * references are usable.
 */
package no.welralor.fixit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.time.TimeViewModel;
import no.welralor.fixit.activity.bookingnew.widgets.WrappingGridView;
import no.welralor.fixit.activity.bookingnew.widgets.topbar.TopBarCartLayout;

/**
 * Abstract because the variable setter and rebinding logic live in a subclass; this level holds
 * only the view references and the factory methods.
 */
public abstract class ActivityTimeBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout animatedContentHolder;

  @NonNull
  public final View bsView;

  @NonNull
  public final View cover;

  @NonNull
  public final RelativeLayout dayTitle;

  @NonNull
  public final RecyclerView daysRecycler;

  @NonNull
  public final View dotLeft;

  @NonNull
  public final View dotRight;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final Button findNextAvailableStabBtn;

  @NonNull
  public final ContentLoadingProgressBar loader;

  /**
   * The included layout's binding rather than a View, so its views are reached through
   * loaderView.getRoot(). The constructor registers it as contained so it rebinds together with
   * this binding.
   */
  @NonNull
  public final ViewContentLoaderBinding loaderView;

  @NonNull
  public final TextView loadingTv;

  @NonNull
  public final FrameLayout mainContentHolder;

  @NonNull
  public final TextView monthTv;

  @NonNull
  public final Button nextAvailableBtn;

  @NonNull
  public final ImageButton nextBtn;

  @NonNull
  public final FrameLayout nextHolder;

  @NonNull
  public final TextView noTimeTv;

  @NonNull
  public final ImageButton prevBtn;

  @NonNull
  public final ContentLoadingProgressBar progressNext;

  @NonNull
  public final TextView selectedDayTextView;

  @NonNull
  public final CheckBox showTimeForOtherEmployeesCheckBox;

  @NonNull
  public final LinearLayout showTimeForOtherEmployeesContainer;

  @NonNull
  public final TextView showTimeForOtherEmployeesTextView;

  @NonNull
  public final WrappingGridView timeGrid;

  @NonNull
  public final NestedScrollView timeScroll;

  @NonNull
  public final Button todayBtn;

  @NonNull
  public final View toolbar;

  @NonNull
  public final TopBarCartLayout topBarCart;

  @NonNull
  public final TextView weekNumTextView;

  /**
   * Backing field for getViewModel; it is protected so the subclass setter can assign it before
   * requesting a rebind.
   */
  @Bindable
  protected TimeViewModel mViewModel;

  protected ActivityTimeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout animatedContentHolder, View bsView, View cover, RelativeLayout dayTitle,
      RecyclerView daysRecycler, View dotLeft, View dotRight, FloatingActionButton fab,
      Button findNextAvailableStabBtn, ContentLoadingProgressBar loader,
      ViewContentLoaderBinding loaderView, TextView loadingTv, FrameLayout mainContentHolder,
      TextView monthTv, Button nextAvailableBtn, ImageButton nextBtn, FrameLayout nextHolder,
      TextView noTimeTv, ImageButton prevBtn, ContentLoadingProgressBar progressNext,
      TextView selectedDayTextView, CheckBox showTimeForOtherEmployeesCheckBox,
      LinearLayout showTimeForOtherEmployeesContainer,
      TextView showTimeForOtherEmployeesTextView, WrappingGridView timeGrid,
      NestedScrollView timeScroll, Button todayBtn, View toolbar, TopBarCartLayout topBarCart,
      TextView weekNumTextView) {
    // The local field count sizes the table of observable listeners that the subclass fills
    // through updateRegistration.
    super(_bindingComponent, _root, _localFieldCount);
    this.animatedContentHolder = animatedContentHolder;
    this.bsView = bsView;
    this.cover = cover;
    this.dayTitle = dayTitle;
    this.daysRecycler = daysRecycler;
    this.dotLeft = dotLeft;
    this.dotRight = dotRight;
    this.fab = fab;
    this.findNextAvailableStabBtn = findNextAvailableStabBtn;
    this.loader = loader;
    this.loaderView = loaderView;
    // Must come after the assignment because it reads the field. It links the included binding to
    // this one so its pending changes are flushed when this binding executes.
    setContainedBinding(this.loaderView);
    this.loadingTv = loadingTv;
    this.mainContentHolder = mainContentHolder;
    this.monthTv = monthTv;
    this.nextAvailableBtn = nextAvailableBtn;
    this.nextBtn = nextBtn;
    this.nextHolder = nextHolder;
    this.noTimeTv = noTimeTv;
    this.prevBtn = prevBtn;
    this.progressNext = progressNext;
    this.selectedDayTextView = selectedDayTextView;
    this.showTimeForOtherEmployeesCheckBox = showTimeForOtherEmployeesCheckBox;
    this.showTimeForOtherEmployeesContainer = showTimeForOtherEmployeesContainer;
    this.showTimeForOtherEmployeesTextView = showTimeForOtherEmployeesTextView;
    this.timeGrid = timeGrid;
    this.timeScroll = timeScroll;
    this.todayBtn = todayBtn;
    this.toolbar = toolbar;
    this.topBarCart = topBarCart;
    this.weekNumTextView = weekNumTextView;
  }

  /**
   * Implementations store the model, mark it dirty and schedule a rebind. Null is accepted, and
   * then bound views fall back to their not-loading visibilities.
   */
  public abstract void setViewModel(@Nullable TimeViewModel viewModel);

  @Nullable
  public TimeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which is null unless one was registered
    // through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent as an Object.
   *
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
   */
  @NonNull
  @Deprecated
  public static ActivityTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<ActivityTimeBinding>inflateInternal(inflater, R.layout.activity_time, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTimeBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ActivityTimeBinding inflate(@NonNull LayoutInflater inflater, Object component) {
    return ViewDataBinding.<ActivityTimeBinding>inflateInternal(inflater, R.layout.activity_time, null, false, component);
  }

  /**
   * Wraps an already inflated activity_time root view instead of inflating a new hierarchy.
   */
  public static ActivityTimeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent as an Object.
   *
   * @deprecated use {@link #bind(View)} instead.
   */
  @Deprecated
  public static ActivityTimeBinding bind(@NonNull View view, Object component) {
    return (ActivityTimeBinding)bind(component, view, R.layout.activity_time);
  }
}
