/*
 * Extracts an app icon and saves it as a PNG: getICON resolves a Drawable through getIconDrawable,
 * flattens it with drawable2Bitmap and writes it under iconDir, printing the file path on success.
 * getIconDrawable first treats the argument as an apk archive, loading its resources through
 * getBundleResource and createAssetManager, and otherwise as an installed package name through a
 * package context. Both routes go through getFullResIcon, which falls back to the system default
 * activity icon when the icon resource is missing. Failures go to standard error rather than being
 * thrown.
 */
package indi.appinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class Eicon {
	public static void getICON(Context context, File iconDir, String apk) {
		try {
			Drawable drw = getIconDrawable(apk, context);
			Bitmap bmp = drawable2Bitmap(drw);
			// mkdir creates only the last directory level, so a missing parent makes the later
			// file write fail with an IOException, reported below.
			if (!iconDir.exists())
				iconDir.mkdir();
			// The output keeps the apk's file name and appends .png, so /sdcard/a.apk becomes
			// a.apk.png, and an existing file of that name is overwritten.
			String apkName = new File(apk).getName();
			File iconFile = new File(iconDir, apkName + ".png");
			if (!iconFile.exists())
				iconFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(iconFile);
			// PNG is lossless, so the quality value of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			System.out.println(iconFile);
		} catch (NullPointerException e) {
			System.err.println("! " + apk);
			System.err.println("! " + e.getMessage() + "\n" + e);
		} catch (IOException e) {
			System.err.println("! " + apk);
			System.err.println("! " + e.getMessage() + "\n" + e);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param apkPath path of an apk file, or the name of an installed package
	 */
	public static Drawable getIconDrawable(String apkPath, Context context) {
		PackageManager pm = context.getPackageManager();
		// Null when the path is not a parsable apk, which selects the installed-package branch.
		PackageInfo pkinfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (pkinfo != null) {
			ApplicationInfo appInfo = pkinfo.applicationInfo;
			pkinfo.applicationInfo.sourceDir = apkPath;
			pkinfo.applicationInfo.publicSourceDir = apkPath;
			// The icon id belongs to the apk's own resource table, so it must be resolved against
			// Resources built for that apk, not this app's.
			int icon = appInfo.icon;
			Resources res = getBundleResource(context, apkPath);
			return getFullResIcon(res, icon, context);
		} else {
			// Not a readable archive: treat the argument as an installed package name
			Drawable dr;
			try {
				PackageInfo packageInfo = pm.getPackageInfo(apkPath, PackageManager.GET_ACTIVITIES);
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				int icon = appInfo.icon;
				// The returned context's Resources resolve the other package's icon id.
				Context otherContext = context.createPackageContext(apkPath,
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				Resources pluginRes = otherContext.getResources();
				dr = getFullResIcon(pluginRes, icon, otherContext);
			} catch (PackageManager.NameNotFoundException e) {
				dr = context.getPackageManager().getDefaultActivityIcon();
			}
			return dr;
		}
	}

	public static Drawable getFullResIcon(Resources resources, int iconId, Context context) {
		Drawable d;
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Requests the drawable at the density launchers use for large icons rather than the
			// display's own density.
			int iconDpi = activityManager.getLauncherLargeIconDensity();
			d = resources.getDrawableForDensity(iconId, iconDpi);
		} catch (Resources.NotFoundException e) {
			d = null;
		}
		return (d != null) ? d : context.getPackageManager().getDefaultActivityIcon();
	}

	public static Resources getBundleResource(Context context, String apkPath) {
		AssetManager assetManager = createAssetManager(apkPath);
		// This app's display metrics and configuration are reused so density-qualified resources
		// in the apk resolve as they would on this device.
		return new Resources(assetManager, context.getResources().getDisplayMetrics(),
				context.getResources().getConfiguration());
	}

	// Uses the hidden AssetManager.addAssetPath to load resources of an uninstalled apk
	private static AssetManager createAssetManager(String apkPath) {
		try {
			AssetManager assetManager = AssetManager.class.newInstance();
			Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
			addAssetPath.invoke(assetManager, apkPath);
			return assetManager;
		} catch (Throwable e) {
			// On any reflection failure null is returned after the trace is printed.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将drawable转化为bitmap
	 */
	private static Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap = null;
		// A BitmapDrawable already holds pixels, so its bitmap is reused without drawing.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		if (bitmap == null && drawable != null) {
			// Other drawables are drawn into a new bitmap at their intrinsic size; opaque ones use
			// RGB_565 at 2 bytes per pixel, others ARGB_8888 at 4, so 192×192 takes 73,728 versus
			// 147,456 bytes.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		// Null only when the drawable itself was null.
		return bitmap;
	}
}
