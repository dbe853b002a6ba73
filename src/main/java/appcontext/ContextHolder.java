package appcontext;

import android.content.Context;

/** The application Context, set by the library's Android entry points. */
public final class ContextHolder {
  public static Context context;

  private ContextHolder() {}
}
