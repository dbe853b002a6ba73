package app.miraren.core.interfaces;

/** The answer to a library call: an error, or null and the result. */
public interface MethodCallResult<T> {
  void onComplete(Exception e, T result);
}
