/*
 * Builds app icons and groups apps for the launcher. groupByLabel removes duplicates and then
 * buckets apps by a key taken from each label. getIconForPackage starts from the package's own
 * icon and, when a themed icon directory exists, replaces it with a themed image chosen by exact
 * package, by last package segment, or by substrings, or else composes background, foreground and
 * the original icon. Theme image files are named "lwp_" plus the current theme id plus a suffix.
 */
package com.bp.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.bp.BpApplication;
import com.bp.launcher.model.App;
import com.bp.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.wallpaper.t910000536.R;
import theme.icon.data.IconMapping;

public class IconUtils
{

	/**
	 * Packages listed here are never given a themed icon through the last-segment match.
	 */
	private static List<String> excludedPackages = Arrays.asList("com.appannie.app");


	/**
	 * Returns null for null input or when deduplication fails. Each group keeps input order;
	 * example: [A, B, A] dedupes to [A, B], and if both labels give the same key that key maps to
	 * [A, B]. Null entries are skipped.
	 */
	public static Map<String, List<App>> groupByLabel(List<App> apps)
	{
		if (apps == null) return null;

		Map<String, List<App>> grouped = new HashMap<String, List<App>>();


		List<App> uniqueApps = removeDuplicates(apps);
		if (uniqueApps == null) return null;

		for (App app : uniqueApps)
		{
			if (app == null) continue;

			final String key = LabelUtils.getGroupKey(app._label);

			if (!grouped.containsKey(key))
			{
				List<App> group = new ArrayList<App>();
				group.add(app);
				grouped.put(key, group);
			}
			else
			{
				final List<App> group = grouped.get(key);
				if (group != null) group.add(app);
			}
		}
		return grouped;
	}

	/**
	 * Loads "lwp_" + theme id + filter from the icon directory. Returns null when the file is
	 * missing or on an exception.
	 */
	public static Drawable loadIconFile(String filter)
	{
		Bitmap bitmap;
		try
		{
			bitmap = BitmapFactory.decodeFile(IconStorage.getIconDir() + "lwp_" + SettingsManager.getInstance().getThemeId() + filter);
			return bitmap == null ? null : new BitmapDrawable(bitmap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null on any exception that escapes the inner handling.
	 */
	public static Drawable getIconForPackage(String packageName)
	{

		Drawable originalIcon = null;
		try
		{
			String iconFolder = IconStorage.getIconDir();
			try
			{
				// Failure to find the package is printed and leaves originalIcon null, which the
				// next step handles.
				originalIcon = BpApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Falls back to the theme's background image as the base icon.
			if (originalIcon == null)
			{
				originalIcon = IconUtils.loadIconFile("_bg.png");
			}

			// With no icon directory the unthemed icon is returned as is.
			if(!TextUtils.isEmpty(iconFolder)) {
				String iconName = "";
				Logger.debug("IconPackgeName :"+packageName);
				if (IconMapping.packageIconSuffixes.containsKey(packageName))
				{
					iconName = "lwp_" + SettingsManager.getInstance().getThemeId() + IconMapping.packageIconSuffixes.get(packageName) + ".png";
					Logger.info("icon1--> app11 : " + packageName + " iconName: " + iconName);
				}
				else
				{
					if (!excludedPackages.contains(packageName))
					{
						// Only brand, com.android and com.google packages are tried by last
						// segment, e.g. "settings" for com.android.settings.
						if ((packageName.contains(Build.BRAND.toLowerCase())) ||
								(packageName.contains("com.android")) || (packageName.contains("com.google")))
						{
							// Match on the last segment of the package name
							String[] segments = packageName.split("\\.");
							String matchedKey = null;
							for (String key : IconMapping.packageIconSuffixes.keySet())
							{
								// Takes the first key, in the map's iteration order, that ends
								// with the last segment; a last segment of "game" never matches.
								if ((key.endsWith(segments[(segments.length - 1)])) && (!"game".equals(segments[(segments.length - 1)])))
								{
									matchedKey = key;
									break;
								}
							}
							if (matchedKey != null)
							{
								iconName = "lwp_" + SettingsManager.getInstance().getThemeId() + IconMapping.packageIconSuffixes.get(matchedKey) + ".png";
								Logger.info("icon1--> app : " + packageName + " key:" + matchedKey + " iconName: " + iconName);
							}
						}
					}
				}

				// The substring checks run in order and later ones overwrite earlier ones, so a
				// package containing both "browser" and "chrome" gets "_17.png".
				if (TextUtils.isEmpty(iconName))
				{
					if (packageName.contains("browser"))
					{
						iconName = "lwp_" + SettingsManager.getInstance().getThemeId() + "_2.png";
					}
					if (packageName.contains("contacts"))
					{
						iconName = "lwp_" + SettingsManager.getInstance().getThemeId() + "_1.png";
					}
					if (packageName.contains("chrome"))
					{
						iconName = "lwp_" + SettingsManager.getInstance().getThemeId() + "_17.png";
					}
				}


				// With no named image, the themed background and foreground are composed around
				// the original icon.
				if (TextUtils.isEmpty(iconName))
				{
					final String bg = IconStorage.getIconDir() + "lwp_" + SettingsManager.getInstance().getThemeId() + "_bg.png";
					final String fg = IconStorage.getIconDir() + "lwp_" + SettingsManager.getInstance().getThemeId() + "_fg.png";
					return AssetFileResolver.composeIcon(BitmapFactory.decodeFile(bg), BitmapFactory.decodeFile(fg), originalIcon);
				}
				else
				{
					String iconPath = iconFolder + iconName;
					return new BitmapDrawable(BitmapFactory.decodeFile(iconPath));
				}
			}
			else
			{
				return originalIcon;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Falls back to the theme's "_42.png" file when the resource is null or cannot be loaded.
	 */
	public static Drawable getLogoDrawable(Context context) {

		try {
			Drawable logoDrawable=context.getResources().getDrawable(R.drawable.logo);
			if(logoDrawable!=null){
				return logoDrawable;
			}else{
				return loadIconFile("_42.png");
			}
		}catch(Exception e){
			return loadIconFile("_42.png");
		}
	}

	/**
	 * Keeps the first occurrence of each app by App.equals, in input order, with quadratic cost. A
	 * null list throws inside the try and gives null, which groupByLabel checks.
	 */
	public static List<App> removeDuplicates(List<App> apps)
	{
		try
		{
			List<App> resultApps = new ArrayList<App>();

			for (int i = 0; i <= apps.size() - 1; i++)
			{
				App app = apps.get(i);
				boolean exists = false;

				for (App keptApp : resultApps)
				{
					if (keptApp != null && keptApp.equals(app))
					{
						exists = true;
						break;
					}

				}
				if (!exists)
				{
					resultApps.add(app);
				}

			}

			return resultApps;
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		return null;
	}
}
