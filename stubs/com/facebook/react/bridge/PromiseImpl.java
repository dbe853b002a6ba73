// Stand-in for React Native's PromiseImpl: keeps the value it was resolved with.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  public boolean resolved;
  public Object value;

  @Override
  public void resolve(Object value) {
    this.resolved = true;
    this.value = value;
  }
}
