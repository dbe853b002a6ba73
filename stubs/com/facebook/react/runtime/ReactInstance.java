// Stand-in for React Native's bridgeless ReactInstance: here it keeps what it was created with.
package com.facebook.react.runtime;

import hostevents.InstanceEventHandler;

public class ReactInstance {
  public final ReactHostImpl host;
  public final String[] arguments;
  public final InstanceEventHandler eventHandler;

  ReactInstance(ReactHostImpl host, String[] arguments, InstanceEventHandler eventHandler) {
    this.host = host;
    this.arguments = arguments;
    this.eventHandler = eventHandler;
  }
}
