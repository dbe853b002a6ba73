// Stand-in for an obfuscated React Native library's ReactPackage (G3.c_2): the library's own modules and views are not part of this project.
package G3;

import com.facebook.react.ReactPackage;

public class c_2 implements ReactPackage {
  public final int variant;

  public c_2(int variant) {
    this.variant = variant;
  }
}
