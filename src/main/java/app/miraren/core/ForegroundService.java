package app.miraren.core;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.miraren.bridge.TaskDispatcher;

import appcontext.ContextHolder;

/**
 * Runs the JavaScript side's task for a notification in the foreground. It is started with the
 * notification ("notification"), its id ("id") and its Android id ("hashCode"); currentId and
 * currentHashCode hold the last two while the task runs.
 */
public class ForegroundService extends Service {
  public static String currentId;
  public static int currentHashCode = -1;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    ContextHolder.context = getApplicationContext();
    Notification notification = intent.getParcelableExtra("notification");
    int hashCode = intent.getIntExtra("hashCode", 0);
    startForeground(hashCode, notification);
    currentId = intent.getStringExtra("id");
    currentHashCode = hashCode;
    Bundle task = new Bundle();
    task.putString("id", currentId);
    Miraren.getInstance().sendEvent("foregroundTask", task, new TaskDispatcher(0, this));
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
