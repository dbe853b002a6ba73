/*
 * Holds fixed integer resource IDs in nested holder classes, one per resource kind: string,
 * mipmap, drawable, style and integer. Java code can then refer to the app name, the launcher and
 * notification icons, the bundled images, the theme and the dev-server port integer by constant.
 * Each holder has a private constructor, so none is instantiated. The fields are declared static
 * but not final, so they are read as plain static ints.
 */
package com.rallavia.diary;

/**
 * 应用资源 ID
 */
public final class AppResources {
  /**
   * The private constructor keeps the outer class from being instantiated; only the nested holders
   * carry values.
   */
  private AppResources() {}

  public static final class string {
    public static int app_name = 2131623965;
    private string() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;
    public static int ic_launcher_round = 2131492865;
    private mipmap() {}
  }


  public static final class drawable {
    public static int ic_launcher = 2131165287;
    public static int ic_notification = 2131165295;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131165326;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131165327;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131165328;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131165329;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131165330;
    public static int src_assets_backgrounds_bimo = 2131165347;
    public static int src_assets_backgrounds_haian = 2131165348;
    public static int src_assets_backgrounds_kafei = 2131165349;
    public static int src_assets_backgrounds_linjian = 2131165350;
    public static int src_assets_backgrounds_xuesheng = 2131165351;
    public static int src_assets_diary_header_logo = 2131165352;
    public static int src_assets_icons_mood_warm = 2131165353;
    public static int src_assets_images_about_app_icon = 2131165354;
    private drawable() {}
  }

  public static final class style {
    public static int AppTheme = 2131689482;
    private style() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 2131296307;
    private integer() {}
  }
}
