/*
 * Base type for bindings of the movie_ad layout, exposing its RelativeLayout and LinearLayout.
 * Each inflate overload ends in inflateInternal, and each bind overload ends in
 * ViewDataBinding.bind, with R.layout.movie_ad. The overloads without a component fill in
 * DataBindingUtil's default component.
 */
package kr.co.sysavan.bodlebookiap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.co.sysavan.bodlebookiap.R;

public abstract class MovieAdBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout adRelativeLayout;

  @NonNull
  public final LinearLayout adLinearLayout;

  /**
   * Subclasses pass in the views they found, so both fields are fixed once the constructor
   * returns.
   */
  protected MovieAdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout adRelativeLayout, LinearLayout adLinearLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adRelativeLayout = adRelativeLayout;
    this.adLinearLayout = adLinearLayout;
  }

  @NonNull
  public static MovieAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MovieAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MovieAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the view is added to root; with a null root it stays unattached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.movie_ad, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MovieAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.movie_ad, null, false, component);
  }

  public static MovieAdBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MovieAdBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of ViewDataBinding.bind is cast to MovieAdBinding, so the view must come from the
    // movie_ad layout.
    return (MovieAdBinding)ViewDataBinding.bind(component, view, R.layout.movie_ad);
  }
}
