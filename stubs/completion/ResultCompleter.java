// Stand-in for AndroidX's CallbackToFutureAdapter.Completer: completes the future it holds.
package completion;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public class ResultCompleter {
  private final SettableFuture<Object> future = SettableFuture.create();

  public boolean complete(Object value) {
    return future.set(value);
  }

  public ListenableFuture<Object> getFuture() {
    return future;
  }
}
