package android.app.wallpaper;

/**
 * Test-side stand-in: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which
 * the SDK 35 android-all lacks, so WallpaperManager fails to load without it.
 */
public final class WallpaperDescription {
}
