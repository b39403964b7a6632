/*
 * Models an app entry keyed by package and activity class, with an icon resolved lazily on first
 * need. getIcon first returns the instance icon. Otherwise it tries the shared IconCache by
 * package, then UiUtils' cached icon, then the PackageManager. It stores what it finds in
 * IconCache, so later calls for the same package skip the lookups. equals and hashCode still tell
 * entries without a package apart by their label.
 */
package com.bp.launcher.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.bp.BpApplication;
import com.bp.display.IconCache;
import com.bp.display.UiUtils;

/**
 * One launcher activity of an installed package, or a label-only entry such as "More". type 1
 * marks an entry that is never launched directly.
 */
public class App {
    public String _packageName;
    public String _className;
    public String _label;
    public int type;
    private Drawable icon;

    public App() {
    }

    public App(PackageManager pm, ResolveInfo info) {
        _packageName = info.activityInfo.packageName;
        _className = info.activityInfo.name;
        CharSequence label = info.loadLabel(pm);
        // Falls back to the package name when the activity's label comes back null.
        _label = label != null ? label.toString() : _packageName;
        type = 0;
    }

    public String getPackageName() {
        return _packageName;
    }

    public String getClassName() {
        return _className;
    }

    public String getLabel() {
        return _label != null ? _label : "";
    }

    /**
     * The themed icon saved by AppListManager, else the system icon; null for entries without a
     * package.
     */
    public Drawable getIcon() {
        // A set icon wins even over the cache. An entry without a package returns the field as is,
        // which stays null unless setIcon was called.
        if (this.icon != null || _packageName == null) {
            return this.icon;
        }
        Drawable icon = IconCache.getInstance().get(_packageName);
        if (icon != null) {
            return icon;
        }
        Context context = BpApplication.getContext();
        icon = UiUtils.loadCachedIcon(context, _packageName);
        // The system icon is asked for only when no cached icon came back.
        if (icon == null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(_packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is not installed yields null and nothing is cached, so the next
                // call looks it up again.
                return null;
            }
        }
        // The result is cached by package and not stored in the icon field, so every App of the
        // same package shares it.
        IconCache.getInstance().put(_packageName, icon);
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof App)) return false;
        App other = (App) o;
        // Package and class must match. The label matters only when both have no package, so two
        // label-only entries with different labels are unequal.
        return equalsOrNull(_packageName, other._packageName) && equalsOrNull(_className, other._className)
                && (_packageName != null || equalsOrNull(_label, other._label));
    }

    private static boolean equalsOrNull(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Leaves out the label that equals may compare, so equal entries still hash alike.
        // Label-only entries with no class all hash to 0.
        return (_packageName == null ? 0 : _packageName.hashCode()) * 31 + (_className == null ? 0 : _className.hashCode());
    }

    @Override
    public String toString() {
        return "App{" + _packageName + "/" + _className + ", " + _label + "}";
    }
}
