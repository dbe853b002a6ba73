// Stand-in for React Native's MapBuilder: builder() gives a builder, of(key, value) a one-entry map.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
  private MapBuilder() {}

  public static Builder builder() {
    return new Builder();
  }

  public static Map of(Object key, Object value) {
    Map map = new HashMap();
    map.put(key, value);
    return map;
  }

  public static final class Builder {
    private Map mMap = new HashMap();

    public Builder put(Object key, Object value) {
      mMap.put(key, value);
      return this;
    }

    public Map build() {
      Map map = mMap;
      mMap = null;
      return map;
    }
  }
}
