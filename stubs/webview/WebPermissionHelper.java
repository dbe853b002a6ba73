// Stand-in for react-native-webview's chrome client: web permission requests waiting for Android's answer.
package webview;

import android.app.Activity;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

public class WebPermissionHelper {
  private final Activity activity;
  public boolean requesting;
  public GeolocationPermissions.Callback geolocationCallback;
  public String geolocationOrigin;
  public PermissionRequest permissionRequest;
  public List<String> grantedResources;
  public final ArrayList<String> pendingPermissions = new ArrayList<>();

  public WebPermissionHelper(Activity activity) {
    this.activity = activity;
  }

  public void requestPermissions(ArrayList<String> permissions) {
    requesting = true;
    // Unlike react-native-webview, this stub registers no result listener, so the waiting requests
    // are never granted or denied.
    activity.requestPermissions(permissions.toArray(new String[0]), 3);
  }
}
