// Stand-in for an obfuscated React Native library's ReactPackage (G3.c_2): the library's own modules and views are not part of this project.
package G3;

import K1.y_2;

public class c_2 implements y_2 {
  public final int variant;

  public c_2(int variant) {
    this.variant = variant;
  }
}
