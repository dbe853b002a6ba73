package adapters;

import app.miraren.bridge.NotificationDispatcher;

import common.DeliveryItem;
import common.HandlerItem;

import java.util.concurrent.Callable;

/** Kind 1 shows a DeliveryItem and waits for it; kind 2 hands a HandlerItem's bundle to its result. */
public final class ItemTask implements Callable<Object> {
  public final int kind;
  public final Object item;

  public ItemTask(int kind, Object item) {
    this.kind = kind;
    this.item = item;
  }

  @Override
  public Object call() throws Exception {
    if (kind == 1) {
      DeliveryItem delivery = (DeliveryItem) item;
      return NotificationDispatcher.display(delivery.notification, delivery.trigger).get();
    }
    HandlerItem handler = (HandlerItem) item;
    handler.result.onComplete(null, handler.bundle);
    return null;
  }
}
