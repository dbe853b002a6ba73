// Stand-in for AndroidX WorkManager's ListenableWorker.Result.Failure.
package work;

public class FailedOutcome extends WorkOutcome {}
