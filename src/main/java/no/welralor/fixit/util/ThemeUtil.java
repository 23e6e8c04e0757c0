/*
 * Turns theme image file names into drawables and applies them to buttons, image views,
 * backgrounds and checkable controls. themedDrawable does every lookup: it maps the name to a
 * bundled resource, caches the drawable's ConstantState under that name, and returns a new
 * Drawable built from the state on each call. The methods that apply images change a view only
 * when every image they need resolves. The cache is static and lasts until clearCache.
 */
package no.welralor.fixit.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import no.welralor.fixit.R;

/**
 * Chain theme images by file name. The theme server is not configured, so each name stands for a
 * bundled drawable; a name without one leaves the view as its layout made it.
 */
public class ThemeUtil {

    /**
     * Maps each known file name to a resource id; a name not listed here resolves to null.
     */
    private static final HashMap<String, Integer> bundled = new HashMap<>();
    static {
        bundled.put("btn_red.png", R.drawable.theme_btn_red);
        bundled.put("btn_red_pressed.png", R.drawable.theme_btn_red_pressed);
        bundled.put("arrow.png", R.drawable.theme_arrow);
        bundled.put("option_selected.png", R.drawable.theme_option_selected);
        bundled.put("checkbox.png", R.drawable.theme_checkbox);
        bundled.put("checkbox_checked.png", R.drawable.theme_checkbox_checked);
        bundled.put("radiobutton.png", R.drawable.theme_radiobutton);
        bundled.put("radiobutton_checked.png", R.drawable.theme_radiobutton_checked);
    }

    /**
     * Loaded theme images, kept until clearCache.
     */
    private static final HashMap<String, Drawable.ConstantState> cache = new HashMap<>();

    public static Drawable themedDrawable(Context context, String fileName) {
        // The first call for "arrow.png" misses the cache, loads theme_arrow and stores its state;
        // later calls skip the resource lookup.
        Drawable.ConstantState state = cache.get(fileName);
        if (state == null) {
            Integer resId = bundled.get(fileName);
            Drawable drawable = resId == null ? null : ContextCompat.getDrawable(context, resId);
            // An unknown name returns null. A drawable without a constant state cannot be cached,
            // so it is returned as loaded and is loaded again on the next call.
            if (drawable == null || drawable.getConstantState() == null) {
                return drawable;
            }
            state = drawable.getConstantState();
            cache.put(fileName, state);
        }
        // Each caller gets its own Drawable instance, built with the context's resources.
        return state.newDrawable(context.getResources());
    }

    public static void themedButton(Context context, Button button, String normal, String pressed) {
        Drawable normalDrawable = themedDrawable(context, normal);
        Drawable pressedDrawable = themedDrawable(context, pressed);
        // Both images are needed; if either is missing, the button keeps its current background.
        if (normalDrawable != null && pressedDrawable != null) {
            StateListDrawable states = new StateListDrawable();
            // The pressed entry must come before the empty state set, because StateListDrawable
            // uses the first entry that matches and the empty set matches every state.
            states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
            states.addState(new int[] {}, normalDrawable);
            button.setBackground(states);
        }
    }

    public static void themedImageSrc(Context context, ImageView imageView, String fileName) {
        Drawable drawable = themedDrawable(context, fileName);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public static void themedBackground(Context context, View view, String fileName) {
        Drawable drawable = themedDrawable(context, fileName);
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    public static StateListDrawable themedCheckbox(Context context) {
        return checkedStates(context, "checkbox_checked.png", "checkbox.png");
    }

    public static StateListDrawable themedRadiobutton(Context context) {
        return checkedStates(context, "radiobutton_checked.png", "radiobutton.png");
    }

    /**
     * Null unless both images are there, so the caller keeps its own button drawable.
     */
    private static StateListDrawable checkedStates(Context context, String checked, String unchecked) {
        Drawable checkedDrawable = themedDrawable(context, checked);
        Drawable uncheckedDrawable = themedDrawable(context, unchecked);
        if (checkedDrawable == null || uncheckedDrawable == null) {
            return null;
        }
        StateListDrawable states = new StateListDrawable();
        // Checked comes first for the same reason: the empty set would match a checked control
        // too.
        states.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
        states.addState(new int[] {}, uncheckedDrawable);
        return states;
    }

    /**
     * Only cached states are dropped; drawables already set on views stay there.
     */
    public static void clearCache() {
        cache.clear();
    }
}
