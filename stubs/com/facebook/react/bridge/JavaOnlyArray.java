// Stand-in for React Native's JavaOnlyArray: a ReadableArray over Java values.
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

/**
 * Read-only and fixed in size here, unlike React Native's writable JavaOnlyArray.
 */
public class JavaOnlyArray implements ReadableArray {
  private final List<Object> mValues;

  private JavaOnlyArray(Object... values) {
    mValues = Arrays.asList(values);
  }

  public static JavaOnlyArray of(Object... values) {
    return new JavaOnlyArray(values);
  }

  @Override
  public int size() {
    return mValues.size();
  }

  @Override
  public String getString(int index) {
    return (String) mValues.get(index);
  }

  @Override
  public int getInt(int index) {
    return ((Number) mValues.get(index)).intValue();
  }
}
