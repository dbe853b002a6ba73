// Stand-in for React Native's bridgeless instance event handler, passed when a ReactInstance is created.
package hostevents;

public interface InstanceEventHandler {}
