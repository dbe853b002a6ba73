// Stand-in for AndroidX Activity's Cancellable.
package androidx.activity;

public interface Cancellable {
  void cancel();
}
