// Stand-in for React Native's obfuscated two-argument function M_2 (a Kotlin Function2 whose invoke is named a).
package com.facebook.react.devsupport;

public interface M_2 {
  Object a(Object first, Object second);
}
