/*
 * Bundles many unrelated callback implementations into one class; what it does depends on kind and
 * on what target holds. Each interface method casts target to the type it expects, so an instance
 * is only usable through the interface that matches how it was built. The largest path, startWork,
 * sends WorkManager input either to block-state handling or to a trigger flow. That flow loads the
 * stored work, displays the notification through apply, then reschedules or deletes it. The other
 * methods serve React Native, screen, window-inset, WebView-permission and SQLite-helper
 * callbacks.
 */
package app.miraren.bridge;

import adapters.DelegateWrapper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import androidx.activity.Cancellable;
import androidx.appcompat.widget.SearchView;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import app.miraren.core.ForegroundService;
import app.miraren.core.Logger;
import app.miraren.core.Miraren;
import app.miraren.core.Worker;
import app.miraren.core.database.MirarenCoreDatabase;
import app.miraren.core.interfaces.MethodCallResult;
import app.miraren.core.model.NotificationModel;

import appcontext.ContextHolder;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.bridge.UIManagerProvider;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.defaults.DefaultComponentsRegistry;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.FabricUIManagerProviderImpl;
import com.facebook.react.fabric.ReactNativeConfig;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.StateWrapper;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManagerRegistry;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import common.BundleUtils;
import common.WorkDataEntity;

import insets.InsetsRootView;
import insets.InsetsUpdateRunnable;

import screens.BackCallback;
import screens.ScreenFragment;
import screens.ScreenModule;
import screens.SearchBarController;
import screens.UpdatableView;

import storage.WorkDataRepository;

import webview.WebPermissionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function2;

public final class TaskDispatcher
    implements MethodCallResult,
        AsyncFunction,
        PermissionListener,
        UIManagerProvider,
        SearchView.OnCloseListener,
        UIBlock,
        OnApplyWindowInsetsListener,
        UIManagerModule.CustomEventNamesResolver,
        SupportSQLiteOpenHelper.Factory {
  /**
   * kind picks the branch inside methods that have more than one, namely onComplete, onClose and
   * onApplyWindowInsets; methods with a single branch ignore it.
   */
  public final int kind;
  public final Object target;

  public TaskDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Stores the completer on the worker, reads the workType input and starts the matching
   * asynchronous job. Any path that does not hand the completer on sets it to success immediately,
   * so a missing or unknown type never leaves the work pending.
   */
  public String startWork(CallbackToFutureAdapter.Completer taskCompletionSource) {
    Worker worker = (Worker) this.target;
    worker.completer = taskCompletionSource;

    Data workData = worker.params.inputData;
    String workDataType = workData.getString("workType");

    if (workDataType == null) {
      Logger.d("Worker", "received task with no input key type.");
      taskCompletionSource.set(ListenableWorker.Result.success());

      return "Worker.startWork operation cancelled - no input.";
    }

    if (workDataType.equals("app.miraren.core.BlockStateBroadcastReceiver.WORKER")) {
      Logger.d("Worker", "received task with type " + workDataType);
      Logger.v("BlockState", "starting background work");
      Object blockedValue = workData.getKeyValueMap().get("blocked");
      // A missing or non-Boolean blocked value defaults to false. A missing or non-Integer type
      // value defaults to 4, the case that needs no lookup.
      boolean blocked =
          blockedValue instanceof Boolean ? ((Boolean) blockedValue).booleanValue() : false;
      Object typeValue = workData.getKeyValueMap().get("type");
      int type;
      if (typeValue instanceof Integer) {
        type = (Integer) typeValue;
      } else {
        type = 4;
      }
      BlockStateTask blockStateTask = new BlockStateTask(taskCompletionSource, type, blocked);
      // type 4 needs no lookup, 5 looks up a channel, 6 a channel group
      if (type == 4) {
        blockStateTask.onResult(null);
      } else {
        // The callback is built with both the completer and blockStateTask, so both stay reachable
        // when the channel or group lookup answers.
        WorkCallback channelCallback = new WorkCallback(taskCompletionSource, 0, blockStateTask);
        String channelOrGroupId = workData.getString("channelOrGroupId");
        if (type == 5) {
          Miraren.getInstance().getChannel(channelOrGroupId, channelCallback);
        } else if (type == 6) {
          Miraren.getInstance().getChannelGroup(channelOrGroupId, channelCallback);
        } else {
          Logger.e("BlockState", "unknown block state work type");
          // An unrecognised type still completes the work as success, so the worker does not stay
          // pending.
          taskCompletionSource.set(ListenableWorker.Result.success());
        }
      }
      return "Worker.startWork operation created successfully.";
    }

    if (workDataType.equals("app.miraren.core.NotificationManager.TRIGGER")) {
      final String id = workData.getString("id");
      // The trigger flow runs in three stages. First the stored entry for id is loaded on the
      // database executor. Then nextTriggerHandler receives it on the dispatcher executor. Finally
      // the outcome goes to TriggerWorkCallback on that same executor.
      WorkDataRepository repository = new WorkDataRepository(ContextHolder.context, 0);
      WorkCallback nextTriggerHandler = new WorkCallback(workData, taskCompletionSource);

      ListenableFuture storedWork =
          MirarenCoreDatabase.executor.submit(new RepositoryQuery(repository, 2, id));
      FluentFuture storedWorkFuture = FluentFuture.from(storedWork);
      Executor dispatcherExecutor = NotificationDispatcher.observableExecutor;
      FluentFuture nextTrigger = storedWorkFuture.transformAsync(nextTriggerHandler, dispatcherExecutor);
      DelegateWrapper completionListener =
          new DelegateWrapper(new TriggerWorkCallback(taskCompletionSource, workData, id, 0));
      Futures.addCallback(nextTrigger, completionListener, dispatcherExecutor);

      return "Worker.startWork operation created successfully.";
    }

    Logger.d("Worker", "unknown work type received: " + workDataType);
    taskCompletionSource.set(ListenableWorker.Result.success());
    return "Worker.startWork operation cancelled - unknown work type.";
  }

  /**
   * Kind 1: target is a Completer, and a non-null exception marks the work failed. Any other
   * kind takes the service out of the foreground, removing its notification, and resets both
   * static fields.
   */
  @Override
  public void onComplete(final Exception exception, final Object object) {
    switch (this.kind) {
      case 1:
        {
          CallbackToFutureAdapter.Completer completer =
              (CallbackToFutureAdapter.Completer) this.target;
          if (exception != null) {
            Logger.e("BlockState", "background work failed with error: ", exception);
            completer.set(new ListenableWorker.Result.Failure());
          } else {
            Logger.v("BlockState", "background work completed successfully");
            completer.set(ListenableWorker.Result.success());
          }
          return;
        }

      default:
        ForegroundService service = (ForegroundService) this.target;
        service.stopForeground(true);

        ForegroundService.currentId = null;
        ForegroundService.currentHashCode = -1;
    }
  }

  /**
   * The second trigger stage. target holds the work id as a String. The stored entity's bytes are
   * turned back into a model and a trigger bundle, the notification is displayed, and
   * ScheduledWorkHandler is chained on TriggerScheduler.executor to reschedule or clean up.
   */
  @Override
  public ListenableFuture apply(Object data) {
    WorkDataEntity payload = (WorkDataEntity) data;
    // A null entity, or one missing either byte array, skips display and yields a completed null
    // future instead of failing.
    if (payload != null && payload.notification != null && payload.trigger != null) {
      Bundle triggerBundle = BundleUtils.bytesToBundle(payload.trigger);
      Bundle notificationBundle = BundleUtils.bytesToBundle(payload.notification);
      NotificationModel model = new NotificationModel(notificationBundle);
      ListenableFuture displayResult = NotificationDispatcher.display(model, triggerBundle);
      return FluentFuture.from(displayResult)
          .transformAsync(
              new ScheduledWorkHandler(triggerBundle, model, (String) this.target, payload),
              TriggerScheduler.executor);
    }

    // No data, return an empty response
    Logger.w(
        "MirarenAlarmManager",
        "Attempted to handle doScheduledWork but no notification data was found.");
    return Futures.immediateFuture(null);
  }

  /**
   * Resolves the screen's view by its tag and calls update only when it is an UpdatableView. A
   * null view or any other view type is ignored.
   */
  @Override
  public void execute(NativeViewHierarchyManager nvhm) {
    ScreenModule pageView = (ScreenModule) this.target;
    View view = nvhm.resolveView(pageView.viewTag);

    if (view instanceof UpdatableView) {
      UpdatableView swipeRefreshLayout = (UpdatableView) view;
      swipeRefreshLayout.update();
    }
  }

  @Override
  public boolean onClose() {
    switch (this.kind) {
      // handled is true only when a close listener exists and consumes the event. Afterwards, any
      // enabled back callbacks are cancelled and disabled, so a repeated close does nothing more
      // to them.
      case 7:
        ScreenFragment fragment = (ScreenFragment) this.target;
        boolean handled = fragment.closeListener != null && fragment.closeListener.onClose();

        BackCallback backCallbacks = fragment.backCallback;
        if (backCallbacks.enabled) {
          for (Cancellable cancellable : backCallbacks.registration.cancellables) {
            cancellable.cancel();
          }
          backCallbacks.enabled = false;
        }
        return handled;

      default:
        // Always returning false leaves SearchView's default close behaviour in place after the
        // controller runs.
        SearchBarController.handleClose((SearchBarController) this.target);
        return false;
    }
  }

  /**
   * Builds a Fabric UI manager. A fresh ComponentFactory gets the default components, and the view
   * manager registry is built either lazily from the host's names or eagerly from every view
   * manager the instance manager creates for this context.
   */
  @Override
  public UIManager createUIManager(ReactApplicationContext reactApplicationContext) {
    DefaultReactNativeHost reactNativeHost = (DefaultReactNativeHost) this.target;

    ComponentFactory componentFactory = new ComponentFactory();
    DefaultComponentsRegistry.register(componentFactory);

    ViewManagerRegistry viewManagerRegistry = null;
    if (reactNativeHost.getLazyViewManagersEnabled()) {
      DelegateWrapper viewManagerNames = new DelegateWrapper(reactNativeHost);
      viewManagerRegistry = new ViewManagerRegistry(viewManagerNames);
    } else {
      viewManagerRegistry =
          new ViewManagerRegistry(
              reactNativeHost
                  .getReactInstanceManager()
                  .createViewManagerMap(reactApplicationContext));
    }

    return new FabricUIManagerProviderImpl(
            componentFactory, ReactNativeConfig.DEFAULT_CONFIG, viewManagerRegistry)
        .createUIManager(reactApplicationContext);
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
    switch (this.kind) {
      // Any kind other than 10 forwards to a two-argument Kotlin function and returns its result
      // unchanged.
      default:
        Function2 onInsetsCallback = (Function2) this.target;
        return (WindowInsetsCompat) onInsetsCallback.invoke(view, windowInsetsCompat);

      case 10:
        InsetsRootView fragmentRootView = (InsetsRootView) this.target;
        // insets for the combined type mask 135
        Insets safeInset = windowInsetsCompat.getInsets(135);

        // Insets are converted from pixels to density-independent units before they go into Fabric
        // state; for example, 84 px at density 2.625 becomes 32.
        StateWrapper stateUpdater = fragmentRootView.stateWrapper;
        if (stateUpdater != null) {
          final WritableNativeMap insets = new WritableNativeMap();
          insets.putDouble("left", PixelUtil.toDIPFromPixel(safeInset.left));
          insets.putDouble("top", PixelUtil.toDIPFromPixel(safeInset.top));
          insets.putDouble("bottom", PixelUtil.toDIPFromPixel(safeInset.bottom));
          insets.putDouble("right", PixelUtil.toDIPFromPixel(safeInset.right));

          stateUpdater.updateState(insets);
        } else {
          // Without a state wrapper, hand the insets over on the native modules queue thread
          ThemedReactContext reactContext = fragmentRootView.reactContext;
          reactContext.runOnNativeModulesQueueThread(
              new InsetsUpdateRunnable(fragmentRootView, safeInset, reactContext));
        }

        // Returning CONSUMED passes no remaining insets on to child views.
        return WindowInsetsCompat.CONSUMED;
    }
  }

  @Override
  public String resolveCustomEventName(String viewConfigName) {
    return ((UIManager) this.target).resolveCustomDirectEventName(viewConfigName);
  }

  /**
   * Pairs each permission with the grant result at the same index. Location answers a pending
   * geolocation prompt, while audio, camera and protected-media grants add the matching WebView
   * resource to grantedResources. If any of those three was asked for, the pending
   * PermissionRequest is granted with the collected list and then cleared. Queued permissions are
   * requested next, in which case false is returned so React Native keeps this listener
   * registered.
   */
  @Override
  public boolean onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    WebPermissionHelper permissionHelper = (WebPermissionHelper) this.target;

    boolean containAvPermissionRequest = false;
    permissionHelper.requesting = false;
    for (int i = 0; i < permissions.length; i++) {
      String permission = permissions[i];
      boolean permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

      if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
        GeolocationPermissions.Callback geolocationCallback = permissionHelper.geolocationCallback;
        String geolocationOrigin = permissionHelper.geolocationOrigin;
        // Callback and origin are cleared after one answer, so a later location result for the
        // same prompt is ignored.
        if (geolocationCallback != null && geolocationOrigin != null) {
          if (permissionGranted) {
            geolocationCallback.invoke(geolocationOrigin, true, false);
          } else {
            geolocationCallback.invoke(geolocationOrigin, false, false);
          }
          permissionHelper.geolocationCallback = null;
          permissionHelper.geolocationOrigin = null;
        }
      }

      if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
        containAvPermissionRequest = true;
        if (permissionGranted) {
          List<String> requestedWebkitPermissions = permissionHelper.grantedResources;
          if (requestedWebkitPermissions != null) {
            requestedWebkitPermissions.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
          }
        }
      }

      if (permission.equals(Manifest.permission.CAMERA)) {
        containAvPermissionRequest = true;
        if (permissionGranted) {
          List<String> requestedWebkitPermissions = permissionHelper.grantedResources;
          if (requestedWebkitPermissions != null) {
            requestedWebkitPermissions.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
          }
        }
      }

      if (permission.equals("android.webkit.resource.PROTECTED_MEDIA_ID")) {
        containAvPermissionRequest = true;
        if (permissionGranted) {
          List<String> requestedWebkitPermissions = permissionHelper.grantedResources;
          if (requestedWebkitPermissions != null) {
            requestedWebkitPermissions.add(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
          }
        }
      }
    }

    if (containAvPermissionRequest) {
      PermissionRequest request = permissionHelper.permissionRequest;
      List<String> requestedWebkitPermissions = permissionHelper.grantedResources;
      if (request != null && requestedWebkitPermissions != null) {
        // If no resource was granted, the request is still granted, with an empty array.
        request.grant(requestedWebkitPermissions.toArray(new String[0]));
        permissionHelper.permissionRequest = null;
        permissionHelper.grantedResources = null;
      }
    }

    // pendingPermissions must not be null here, because it is read without a check.
    ArrayList<String> nextRequest = permissionHelper.pendingPermissions;
    if (!nextRequest.isEmpty()) {
      permissionHelper.requestPermissions(nextRequest);
      return false;
    }
    return true;
  }

  /**
   * Requires a non-null, non-empty name, since the first true flag places the database file in the
   * no-backup directory. An invalid name throws IllegalArgumentException before anything is
   * opened.
   */
  @Override
  public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
    Context context = (Context) this.target;
    SupportSQLiteOpenHelper.Callback callback = configuration.callback;
    String name = configuration.name;
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException(
        "Must set a non-null database name to a configuration that uses the no backup directory."
      );
    }
    return new FrameworkSQLiteOpenHelper(context, name, callback, true, true);
  }
}
