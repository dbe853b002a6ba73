// Stand-in for AndroidX WorkManager's Data: a worker's input values.
package work;

import java.util.Map;

public class InputData {
  public final Map<String, Object> values;

  public InputData(Map<String, Object> values) {
    this.values = values;
  }

  public String getString(String key) {
    Object value = values.get(key);
    return value instanceof String ? (String) value : null;
  }
}
