// Stand-in for the registration of an AndroidX back callback: the cancellables it holds.
package screens;

import androidx.activity.Cancellable;

import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackRegistration {
  public final Object cancellables = new CopyOnWriteArrayList<Cancellable>();
}
