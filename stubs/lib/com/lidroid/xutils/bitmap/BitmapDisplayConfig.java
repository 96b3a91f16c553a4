// Stand-in for xUtils 2's BitmapDisplayConfig: only a parameter type of BitmapLoadCallBack here; it carries no settings.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
