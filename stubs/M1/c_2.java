// Stand-in for React Native's ReactFontManager (obfuscated M1.c_2): b is its custom typeface table, e the factory its holder t1.l_2 is built with.
package M1;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class c_2 {
  public static final Supplier<c_2> e = c_2::new;

  public final Map<String, Typeface> b = new HashMap<>();
}
