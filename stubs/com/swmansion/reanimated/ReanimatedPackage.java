// Stand-in for react-native-reanimated's ReactPackage: the library's own modules and views are not part of this project.
package com.swmansion.reanimated;

import K1.y_2;

public class ReanimatedPackage implements y_2 {}
