/*
 * Static helpers that serialize a Bundle to bytes through a Parcel, as stored in the work rows'
 * blobs, and read such bytes back.
 */
package common;

import android.os.Bundle;
import android.os.Parcel;

/** Bundle helpers: number coercion, and Bundles to bytes and back through a Parcel. */
public final class BundleUtils {
  private BundleUtils() {}

  /**
   * Accepts any Number, so a Long or Double becomes an int too, truncated.
   */
  public static int toInt(Object value) {
    return ((Number) value).intValue();
  }

  public static byte[] bundleToBytes(Bundle bundle) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.writeBundle(bundle);
      return parcel.marshall();
    } finally {
      parcel.recycle();
    }
  }

  public static Bundle bytesToBundle(byte[] bytes) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.unmarshall(bytes, 0, bytes.length);
      // Rewinds to the start, since unmarshall leaves the position at the end of the data.
      parcel.setDataPosition(0);
      // The class loader lets Parcelables inside the bundle be recreated.
      return parcel.readBundle(BundleUtils.class.getClassLoader());
    } finally {
      parcel.recycle();
    }
  }
}
