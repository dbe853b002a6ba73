// Stand-in for Notifee's ReactPackage: the library's own modules and views are not part of this project.
package io.invertase.notifee;

import K1.y_2;

public class NotifeePackage implements y_2 {}
