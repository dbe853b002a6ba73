// Stand-in for AndroidX WorkManager's ListenableWorker.Result.
package work;

public class WorkOutcome {
  private static final WorkOutcome SUCCESS = new WorkOutcome();

  public static WorkOutcome success() {
    return SUCCESS;
  }
}
