// Stand-in for React Native's PermissionListener.
package permissions;

public interface PermissionResultListener {
  boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
