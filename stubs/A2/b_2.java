// Stand-in for an obfuscated React Native library's ReactPackage (A2.b_2): the library's own modules and views are not part of this project.
package A2;

import com.facebook.react.ReactPackage;

public class b_2 implements ReactPackage {
  public final int variant;

  public b_2(int variant) {
    this.variant = variant;
  }
}
