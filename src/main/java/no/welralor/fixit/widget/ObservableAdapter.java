/*
 * Declares one no-argument method, removeObserver, for the adapters that implement it.
 */
package no.welralor.fixit.widget;

public interface ObservableAdapter {
  void removeObserver();
}
