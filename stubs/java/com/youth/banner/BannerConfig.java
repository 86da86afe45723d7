// Stand-in for the youth Banner 1.x widget (not served by any registry): indicator style constants.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
}
