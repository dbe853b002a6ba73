// Stand-in for react-native-svg's ReactPackage: the library's own modules and views are not part of this project.
package com.horcrux.svg;

import K1.y_2;

public class SvgPackage implements y_2 {}
