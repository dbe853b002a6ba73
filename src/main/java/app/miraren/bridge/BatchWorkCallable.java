/*
 * Runs a list of items one at a time on the shared listening executor, wrapping each in an
 * ItemTask. Kind 0 reads the list as DeliveryItem with task code 1, and any other kind reads it as
 * HandlerItem with code 2.
 */
package app.miraren.bridge;

import adapters.ItemTask;

import app.miraren.core.Miraren;

import common.DeliveryItem;
import common.HandlerItem;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class BatchWorkCallable implements Callable {
  public final ArrayList items;
  public final int kind;

  public BatchWorkCallable(final ArrayList items, final int kind) {
    this.items = items;
    this.kind = kind;
  }

  @Override
  public Object call() throws InterruptedException, ExecutionException {
    ArrayList<?> localWorkBuffer = this.items;

    switch (this.kind) {
      case 0:
        for (DeliveryItem delivery : (ArrayList<DeliveryItem>) localWorkBuffer) {
          // Blocking on get() keeps the items in order. A failing item throws ExecutionException
          // out of call() and skips the rest.
          Miraren.getListeningExecutorService().submit(new ItemTask(1, delivery)).get();
        }
        break;

      default:
        for (HandlerItem handler : (ArrayList<HandlerItem>) localWorkBuffer) {
          Miraren.getListeningExecutorService().submit(new ItemTask(2, handler)).get();
        }
    }

    return null;
  }
}
