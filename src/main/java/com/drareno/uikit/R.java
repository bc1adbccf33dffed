package com.drareno.uikit;

@SuppressWarnings("unused")
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int uikit_close = 0x7f080158;
  }

  public static final class font {
    private font() {}

    public static int jbm_regular = 0x7f09000b;
    public static int jbm_medium = 0x7f090009;
    public static int jbm_bold = 0x7f090000;
    public static int jbm_light = 0x7f090007;
    public static int jbm_thin = 0x7f09000e;
    public static int jbm_extralight = 0x7f090004;
    public static int jbm_semibold = 0x7f09000c;
    public static int jbm_extrabold = 0x7f090002;
    public static int jbm_italic = 0x7f090006;
    public static int jbm_mediumitalic = 0x7f09000a;
    public static int jbm_extralightitalic = 0x7f090005;
    public static int jbm_thinitalic = 0x7f09000f;
    public static int jbm_lightitalic = 0x7f090008;
    public static int jbm_extrabolditalic = 0x7f090003;
    public static int jbm_semibolditalic = 0x7f09000d;
    public static int jbm_bolditalic = 0x7f090001;
  }
}
