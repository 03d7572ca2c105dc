package android.app.wallpaper;

/**
 * An SDK 36 type that Robolectric 4.18.1's ShadowWallpaperManager names in its methods; the SDK 35 jar the
 * tests run on lacks it, so without this class WallpaperManager cannot even load under the tests.
 */
public final class WallpaperDescription {
}
