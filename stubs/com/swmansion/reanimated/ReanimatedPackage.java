// Stand-in for react-native-reanimated's ReactPackage: the library's own modules and views are not part of this project.
package com.swmansion.reanimated;

import com.facebook.react.ReactPackage;

public class ReanimatedPackage implements ReactPackage {}
