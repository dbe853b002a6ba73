// Stand-in for React Native's OpenSourceMergedSoMapping (the merged native library map).
package com.facebook.react.soloader;

public final class OpenSourceMergedSoMapping {
  public static final OpenSourceMergedSoMapping INSTANCE = new OpenSourceMergedSoMapping();

  private OpenSourceMergedSoMapping() {}
}
