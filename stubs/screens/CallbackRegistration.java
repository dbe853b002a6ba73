// Stand-in for the registration of an AndroidX back callback: the cancellables it holds.
package screens;

import androidx.activity.Cancellable;

import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackRegistration {
  public final CopyOnWriteArrayList<Cancellable> cancellables = new CopyOnWriteArrayList<Cancellable>();
}
