// Stand-in for React Native's MapBuilder (obfuscated r4.j_2): d gives a builder, t a one-entry map.
package r4;

import G.h_2;

import java.util.HashMap;
import java.util.Map;

public final class j_2 {
  private j_2() {}

  public static h_2 d() {
    return new h_2();
  }

  public static Map t(Object key, Object value) {
    Map map = new HashMap();
    map.put(key, value);
    return map;
  }
}
