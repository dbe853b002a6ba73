// Stand-in for React Native's factory through which the bridgeless host creates its ReactInstance.
package hostruntime;

import com.facebook.react.runtime.ReactInstance;

import hostevents.InstanceEventHandler;

public interface ReactInstanceFactory {
  ReactInstance createReactInstance(String name, InstanceEventHandler handler);
}
