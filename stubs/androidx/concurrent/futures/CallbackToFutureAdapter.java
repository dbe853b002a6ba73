// Stand-in for AndroidX's CallbackToFutureAdapter: a future that the resolver completes through its Completer.
package androidx.concurrent.futures;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

/**
 * The resolver's returned tag is ignored here, and Completer offers only set, unlike AndroidX's
 * Completer, which can also fail or cancel.
 */
public final class CallbackToFutureAdapter {
  private CallbackToFutureAdapter() {}

  public interface Resolver<T> {
    Object attachCompleter(Completer<T> completer) throws Exception;
  }

  public static <T> ListenableFuture<T> getFuture(Resolver<T> resolver) {
    Completer<T> completer = new Completer<>();
    try {
      resolver.attachCompleter(completer);
    } catch (Exception e) {
      completer.future.setException(e);
    }
    return completer.future;
  }

  public static final class Completer<T> {
    private final SettableFuture<T> future = SettableFuture.create();

    public boolean set(T value) {
      return future.set(value);
    }
  }
}
