// Stand-in for Notifee's ReactPackage: the library's own modules and views are not part of this project.
package io.invertase.notifee;

import com.facebook.react.ReactPackage;

public class NotifeePackage implements ReactPackage {}
