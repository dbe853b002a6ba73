package trigger;

import android.os.Bundle;

import common.BundleUtils;

/** A trigger bundle's "timestamp" (ms) and "repeatFrequency" (-1 none, 0 hourly, 1 daily, 2 weekly). */
public final class TimestampTrigger {
  private static final long HOUR = 60 * 60 * 1000L;
  private static final long[] INTERVALS = {HOUR, 24 * HOUR, 7 * 24 * HOUR};

  private final Bundle bundle;

  public TimestampTrigger(Bundle bundle) {
    this.bundle = bundle;
  }

  public long getTimestamp() {
    return ((Number) bundle.get("timestamp")).longValue();
  }

  /** Moves the timestamp, in the bundle too, to the first repeat after now. */
  public void advance() {
    long interval = INTERVALS[BundleUtils.toInt(bundle.get("repeatFrequency"))];
    long timestamp = getTimestamp();
    long now = System.currentTimeMillis();
    while (timestamp <= now) timestamp += interval;
    bundle.putLong("timestamp", timestamp);
  }
}
