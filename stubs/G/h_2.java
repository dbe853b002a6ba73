// Stand-in for React Native's MapBuilder.Builder (obfuscated G.h_2): i puts, b builds.
package G;

import java.util.HashMap;
import java.util.Map;

public class h_2 {
  private Map mMap = new HashMap();

  public h_2 i(Object key, Object value) {
    mMap.put(key, value);
    return this;
  }

  public Map b() {
    Map map = mMap;
    mMap = null;
    return map;
  }
}
