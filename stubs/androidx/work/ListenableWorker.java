// Stand-in for AndroidX WorkManager's ListenableWorker: only its Result, success or failure.
package androidx.work;

public abstract class ListenableWorker {
  public abstract static class Result {
    private static final Result SUCCESS = new Result() {};

    public static Result success() {
      return SUCCESS;
    }

    public static final class Failure extends Result {}
  }
}
