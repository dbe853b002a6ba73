// Stand-in for the obfuscated lazy singleton holder t1.l_2: g is the instance, f the object its factory made.
package t1;

import java.util.function.Supplier;

public class l_2 {
  public static l_2 g;

  public final int variant;
  public final Object f;

  public l_2(int variant, Object factory) {
    this.variant = variant;
    this.f = ((Supplier<?>) factory).get();
  }
}
