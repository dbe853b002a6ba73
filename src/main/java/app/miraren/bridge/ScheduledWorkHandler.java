/*
 * Serves two separate roles, chosen by the constructor used. Built from a trigger bundle, a
 * notification model, a work id and a stored entity, it is the async step that runs after a
 * scheduled notification is displayed. There, repeating triggers are advanced, rescheduled and
 * saved back, and one-shot triggers have their stored work removed. Built from a React host, it
 * instead creates a React instance from the host, the id and the two strings held in model and
 * data.
 */
package app.miraren.bridge;

import adapters.RepositoryCommand;

import android.os.Bundle;

import app.miraren.core.database.MirarenCoreDatabase;
import app.miraren.core.model.NotificationModel;

import appcontext.ContextHolder;

import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactInstance;

import common.BundleUtils;
import common.WorkDataEntity;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import hostevents.InstanceEventHandler;

import hostruntime.ReactInstanceFactory;

import storage.EntityWriteTask;
import storage.WorkDataRepository;

import trigger.TimestampTrigger;

import java.util.Objects;

public final class ScheduledWorkHandler implements AsyncFunction, ReactInstanceFactory {
  /**
   * These fields are typed Object because each constructor stores different types in them. Each
   * method casts them back, so it only works on an instance built by the matching constructor.
   */
  public final Object source;
  public final Object model;
  public final String id;
  public final Object data;

  public ScheduledWorkHandler(
      Bundle source, NotificationModel model, String id, WorkDataEntity data) {
    this.source = source;
    this.model = model;
    this.id = id;
    this.data = data;
  }

  public ScheduledWorkHandler(
      final ReactHostImpl source, String id, String url, final String extra) {
    this.source = source;
    this.id = id;
    this.model = url;
    this.data = extra;
  }

  @Override
  public ListenableFuture apply(Object obj) {
    Bundle bundle = (Bundle) this.source;
    NotificationModel notificationModel = (NotificationModel) this.model;
    String workId = this.id;
    WorkDataEntity entity = (WorkDataEntity) this.data;

    // A missing repeatFrequency key, or a value of -1, marks a one-shot trigger.
    if (bundle.containsKey("repeatFrequency")
        && BundleUtils.toInt(bundle.get("repeatFrequency")) != -1) {
      TimestampTrigger trigger = new TimestampTrigger(bundle);
      // The trigger is advanced to its next occurrence before it is handed to the rescheduler.
      trigger.advance();

      TriggerScheduler.reschedule(notificationModel, trigger);
      WorkDataRepository database = WorkDataRepository.getInstance(ContextHolder.context);
      final WorkDataEntity model = new WorkDataEntity(
          workId, entity.notification, BundleUtils.bundleToBytes(bundle), Boolean.TRUE);

      Objects.requireNonNull(database);

      // Both database writes are queued on MirarenCoreDatabase.executor, so apply returns before
      // either finishes.
      MirarenCoreDatabase.executor.execute(new EntityWriteTask(database, model, 1));
    } else {
      WorkDataRepository database = WorkDataRepository.getInstance(ContextHolder.context);

      MirarenCoreDatabase.executor.execute(new RepositoryCommand(database, 3, workId));
    }

    // The returned future completes at once with no value, whatever happens to the queued writes.
    return Futures.immediateFuture(null);
  }

  @Override
  public ReactInstance createReactInstance(String name, InstanceEventHandler handler) {
    ReactHostImpl reactHostImpl = (ReactHostImpl) this.source;

    return ReactHostImpl.newReactInstance(
        reactHostImpl, this.id, (String) this.model, (String) this.data, handler, name);
  }
}
