/*
 * Builds bitmaps for the theme. It lays an icon between a background and a foreground, decodes
 * images from the assets, and draws simple SVG files by finding the viewBox, path data and fill
 * with regular expressions. It parses the path data with PathParser. The methods are static and
 * share only the compiled patterns.
 */
package com.bp.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import com.bp.BpApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bitmaps from the assets and from theme files.
 */
public class AssetFileResolver {
    /**
     * Takes the four numbers of viewBox, separated by spaces or commas: viewBox="0 0 24 24" gives
     * 0, 0, 24, 24.
     */
    private static final Pattern VIEW_BOX = Pattern.compile("viewBox\\s*=\\s*\"\\s*([-\\d.]+)[\\s,]+([-\\d.]+)[\\s,]+([-\\d.]+)[\\s,]+([-\\d.]+)\\s*\"");
    /**
     * Captures the attribute text of each path tag, up to the first closing bracket.
     */
    private static final Pattern PATH = Pattern.compile("<path\\b([^>]*)>");
    /**
     * The leading whitespace keeps attributes that end in d, such as id, from matching.
     */
    private static final Pattern PATH_DATA = Pattern.compile("\\sd\\s*=\\s*\"([^\"]*)\"");
    /**
     * Only hex colours of 3 to 8 digits match; any other fill, such as a named colour, draws in
     * black.
     */
    private static final Pattern PATH_FILL = Pattern.compile("fill\\s*=\\s*\"(#[0-9a-fA-F]{3,8})\"");

    /**
     * A theme icon: the system icon drawn at 60 % in the middle of the background, the foreground
     * on top. Without a background the system icon is returned as it is.
     */
    public static Drawable composeIcon(Bitmap bg, Bitmap fg, Drawable icon) {
        if (bg == null) {
            return icon;
        }
        int w = bg.getWidth();
        int h = bg.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, 0, 0, null);
        if (icon != null) {
            // For example, a 100 x 100 background gets a 60 x 60 icon placed at 20, 20.
            int iw = (int) (w * 0.6f);
            int ih = (int) (h * 0.6f);
            int left = (w - iw) / 2;
            int top = (h - ih) / 2;
            icon.setBounds(left, top, left + iw, top + ih);
            icon.draw(canvas);
        }
        if (fg != null) {
            // The foreground is stretched to the background's size.
            canvas.drawBitmap(fg, null, new RectF(0, 0, w, h), null);
        }
        return new BitmapDrawable(BpApplication.getContext().getResources(), result);
    }

    public static Bitmap loadAssetBitmap(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            // Missing assets and data that cannot be decoded both give null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Draws the paths of a plain SVG file (viewBox, path d and fill) scaled to fill w x h.
     * Returns null when the file is missing or holds no path.
     */
    public static Bitmap loadSvgBitmap(String fileName, int w, int h) {
        File file = new File(fileName);
        // Non-positive sizes return early, because createBitmap rejects them.
        if (!file.exists() || w <= 0 || h <= 0) {
            return null;
        }
        String svg;
        try (Scanner scanner = new Scanner(new FileInputStream(file), "UTF-8")) {
            // The \A delimiter makes next() return the whole file; an empty file gives an empty
            // text and so no paths.
            svg = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Matcher box = VIEW_BOX.matcher(svg);
        // Without a viewBox, the path coordinates are taken as pixels of the w x h bitmap.
        float vx = 0, vy = 0, vw = w, vh = h;
        if (box.find()) {
            vx = Float.parseFloat(box.group(1));
            vy = Float.parseFloat(box.group(2));
            vw = Float.parseFloat(box.group(3));
            vh = Float.parseFloat(box.group(4));
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own, so a 24 x 24 viewBox drawn at 48 x 96 is scaled by 2
        // across and 4 down.
        matrix.setRectToRect(new RectF(vx, vy, vx + vw, vy + vh), new RectF(0, 0, w, h), Matrix.ScaleToFit.FILL);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean drawn = false;
        Matcher paths = PATH.matcher(svg);
        while (paths.find()) {
            Matcher data = PATH_DATA.matcher(paths.group(1));
            if (!data.find()) {
                continue;
            }
            try {
                Path path = PathParser.createPathFromPathData(data.group(1));
                path.transform(matrix);
                Matcher fill = PATH_FILL.matcher(paths.group(1));
                paint.setColor(fill.find() ? parseColor(fill.group(1)) : Color.BLACK);
                canvas.drawPath(path, paint);
                drawn = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // The unused bitmap is recycled before null is returned.
        if (!drawn) {
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }

    private static int parseColor(String hex) {
        // Short colours are doubled per digit, so #f0a becomes #ff00aa; lengths other than 3, 6 or
        // 8 digits make Color.parseColor throw.
        if (hex.length() == 4) {
            hex = "#" + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2) + hex.charAt(3) + hex.charAt(3);
        }
        return Color.parseColor(hex);
    }
}
