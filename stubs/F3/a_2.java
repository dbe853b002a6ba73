// Stand-in for an obfuscated React Native library's ReactPackage (F3.a_2): the library's own modules and views are not part of this project.
package F3;

import com.facebook.react.ReactPackage;

public class a_2 implements ReactPackage {
  public final int variant;

  public a_2(int variant) {
    this.variant = variant;
  }
}
