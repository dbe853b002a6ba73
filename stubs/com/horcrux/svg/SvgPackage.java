// Stand-in for react-native-svg's ReactPackage: the library's own modules and views are not part of this project.
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

public class SvgPackage implements ReactPackage {}
