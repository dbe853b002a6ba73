// Stand-in for an obfuscated React Native library's ReactPackage (M3.b_2): the library's own modules and views are not part of this project.
package M3;

import com.facebook.react.ReactPackage;

public class b_2 implements ReactPackage {}
