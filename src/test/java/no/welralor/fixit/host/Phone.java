package no.welralor.fixit.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The host's part: starts and stacks the app's activities as a phone would, shows its dialogs and toasts, prints the screen. */
public class Phone {

    /** One activity on the stack, with the request it was started for. */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** An intent meant for another app (camera, gallery, ...), waiting for `result`. */
    static class External {
        final Activity from;
        final Intent intent;
        final int requestCode;

        External(Activity from, Intent intent, int requestCode) {
            this.from = from;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final List<External> externals = new ArrayList<>();
    private final PrintStream out;
    private Dialog shownDialog;
    private CharSequence lastToast;
    private Bitmap frame;

    public Phone(PrintStream out) {
        this.out = out;
        grantManifestPermissions();
        installManifestProviders();
    }

    /** A phone creates the manifest's content providers when the app starts; Robolectric leaves that to the host. */
    @SuppressWarnings("unchecked")
    private void installManifestProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) {
                return;
            }
            for (android.content.pm.ProviderInfo provider : info.providers) {
                if (app.getContentResolver().acquireContentProviderClient(provider.authority) == null) {
                    Robolectric.setupContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(provider.name), provider.authority);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void grantManifestPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return start(intent, -1);
    }

    /** Starts one of the app's activities with the given intent, as another screen of the app would. */
    public Activity start(Intent intent) {
        Activity activity = start(intent, -1);
        settle();
        return activity;
    }

    /** The text shown in the view with this id name (or null when it is not on screen). */
    public String text(String id) {
        View view = find(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, int requestCode) {
        Activity previous = top();
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (toExisting(intent, cls)) {
            return top();
        }
        previous = top();
        if (previous != null) {
            stack.peek().controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (previous != null) {
            stack.peek().controller.stop();
            stack.peek().resumed = false;
        }
        stack.push(new Entry(controller, intent, requestCode));
        return controller.get();
    }

    /** Runs the main looper and the app's navigation until the screen settles (or the time runs out). */
    public void settle() {
        settle(8000);
    }

    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw();
            boolean moved = navigate();
            if (moved || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 600) {
                break;
            }
            sleep(20);
        }
        noticeToast();
    }

    /** Draws the windows on top as the screen does each frame (a ViewPager, for one, settles a page change when drawn). */
    private void draw() {
        for (View window : new View[] {top() == null ? null : top().getWindow().getDecorView(), dialog() == null ? null : dialog().getWindow().getDecorView()}) {
            if (window != null && window.getWidth() > 0 && window.getHeight() > 0) {
                if (frame == null || frame.getWidth() < window.getWidth() || frame.getHeight() < window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
        }
    }

    /** Robolectric logs each start in both lists (same Intent object), maybe in different passes: route it once. */
    private final java.util.Set<Intent> routed = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Starts what the app started, finishes what it finished. Says whether anything moved. */
    private boolean navigate() {
        boolean moved = false;
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult next;
        Activity current = top();
        while (current != null && (next = shadowOf(current).getNextStartedActivityForResult()) != null) {
            if (routed.remove(next.intent)) {
                continue;
            }
            routed.add(next.intent);
            route(current, next.intent, next.requestCode);
            moved = true;
            current = top();
        }
        Intent plain;
        while ((plain = shadowOf(app).getNextStartedActivity()) != null) {
            if (routed.remove(plain)) {
                continue;
            }
            routed.add(plain);
            route(top(), plain, -1);
            moved = true;
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            finishTop();
            moved = true;
        }
        List<Entry> entries = new ArrayList<>(stack); // top first
        for (int i = 1; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e.controller.get().isFinishing()) { // finished under the one it started
                stack.remove(e);
                if (e.requestCode >= 0 && i + 1 < entries.size()) {
                    ShadowActivity shadow = shadowOf(e.controller.get());
                    shadowOf(entries.get(i + 1).controller.get()).receiveResult(e.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                e.controller.destroy();
                moved = true;
            }
        }
        return moved;
    }

    private void route(Activity from, Intent intent, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            start(intent, requestCode);
        } else {
            externals.add(new External(from, intent, requestCode));
            out.println("intent for another app: " + describe(intent));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            b.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            b.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                b.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return b.toString();
    }

    /**
     * The task flags as a phone applies them: NEW_TASK|CLEAR_TASK empties the stack, CLEAR_TOP finishes the activities
     * above an existing one of the class, single-top (flag or manifest) hands the intent to it (onNewIntent).
     * Says whether the intent went to an existing activity.
     */
    private boolean toExisting(Intent intent, Class<? extends Activity> cls) {
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                drop();
            }
            return false;
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        try {
            singleTop |= RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: started as written
        }
        boolean inStack = false;
        for (Entry e : stack) {
            inStack |= e.controller.get().getClass() == cls;
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && inStack) {
            while (top().getClass() != cls) {
                drop();
            }
            if (!singleTop) {
                drop();
                return false;
            }
            stack.peek().controller.restart().start().newIntent(intent).resume();
            stack.peek().resumed = true;
            return true;
        }
        if (singleTop && top() != null && top().getClass() == cls) {
            stack.peek().controller.pause().newIntent(intent).resume();
            return true;
        }
        return false;
    }

    /** Finishes the top activity without bringing back the one below (its result, if asked for, is handed down). */
    private void drop() {
        Entry done = stack.pop();
        Activity finished = done.controller.get();
        if (!finished.isFinishing()) {
            finished.finish();
        }
        Entry below = stack.peek();
        if (below != null && done.requestCode >= 0) {
            ShadowActivity shadow = shadowOf(finished);
            shadowOf(below.controller.get()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (done.resumed) {
            done.controller.pause().stop();
        }
        done.controller.destroy();
    }

    /** Finishes the top activity and brings back the one below, unless that one is finishing too (never resumed then). */
    private void finishTop() {
        Entry done = stack.pop();
        Activity finished = done.controller.get();
        if (done.resumed) {
            done.controller.pause();
        }
        Entry below = stack.peek();
        if (below != null) {
            if (done.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(finished);
                shadowOf(below.controller.get()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (!below.controller.get().isFinishing()) {
                below.controller.restart().start().resume();
                below.resumed = true;
            }
        }
        if (done.resumed) {
            done.controller.stop();
        }
        done.controller.destroy();
    }

    /** Puts the text on the clipboard (the user copies it in another app), then brings the app, if started, to the front again. */
    public void clip(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
        if (top() != null) {
            stack.peek().controller.pause().stop().restart().start().resume();
            settle();
        }
    }

    /** Settles until a view with this id name or text is on screen, or the time runs out; says whether it is. */
    public boolean waitFor(String idOrText, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (find(idOrText) == null && System.currentTimeMillis() < end) {
            settle(1000);
        }
        return find(idOrText) != null;
    }

    /** Back key: to the dialog on top, else to the activity. */
    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** Answers the latest intent meant for another app. */
    public void result(boolean ok, String fileOrUri) throws Exception {
        if (externals.isEmpty()) {
            out.println("no intent for another app is waiting");
            return;
        }
        External ext = externals.remove(externals.size() - 1);
        Intent data = null;
        if (ok && fileOrUri != null) {
            Uri uri = fileOrUri.contains(":") ? Uri.parse(fileOrUri) : Uri.fromFile(new File(fileOrUri).getAbsoluteFile());
            Uri output = ext.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null && !fileOrUri.contains(":")) {
                try (OutputStream os = ext.from.getContentResolver().openOutputStream(output)) {
                    os.write(Files.readAllBytes(new File(fileOrUri).toPath()));
                }
            } else {
                data = new Intent().setData(uri);
            }
        }
        if (ext.requestCode >= 0) {
            shadowOf(ext.from).receiveResult(ext.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
        settle();
    }

    /**
     * Picks an app ("package/class") in the latest chooser the app opened (a share sheet), as the system does: tells the
     * chooser's callback (the IntentSender given to Intent.createChooser) which one was chosen, then hands back the result.
     */
    public void choose(String component) throws Exception {
        External ext = externals.isEmpty() ? null : externals.get(externals.size() - 1);
        if (ext == null || !Intent.ACTION_CHOOSER.equals(ext.intent.getAction())) {
            out.println("no chooser is waiting");
            return;
        }
        android.content.IntentSender callback = ext.intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        if (callback == null) { // the key Intent.createChooser uses since API 35
            callback = ext.intent.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        }
        if (callback != null) {
            Intent chosen = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.unflattenFromString(component));
            callback.sendIntent(ext.from, 0, chosen, null, null);
            settle();
        }
        result(true, null);
    }

    /** The dialog on top: the latest shown one whose window belongs to the activity on top (a stopped activity's dialogs are hidden). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && ownerOf(d) == top()) {
                return d;
            }
        }
        return null;
    }

    private Activity ownerOf(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : top();
    }

    /** The root the user sees on top: the dialog if one shows, else the activity's window. */
    public View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    private void noticeToast() {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.println("toast: " + toast);
        }
    }

    /** Finds a shown view by its id name or its text. */
    public View find(String idOrText) {
        View found = find(root(), idOrText, true);
        return found != null ? found : find(root(), idOrText, false);
    }

    private View find(View view, String idOrText, boolean byId) {
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (byId ? idOrText.equals(idName(view)) : view instanceof TextView && idOrText.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), idOrText, byId);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * The n-th (from 1) shown view with this id name (else this text), on screen or scrolled into view as a user scrolls
     * to it: one inside a scrolling view, or a list row not made yet (the lists go back to their start, then on a page
     * at a time). Views count in the order of the screen, list rows by their position.
     */
    private View reach(String idOrText, int n) {
        View view = n == 1 ? find(idOrText) : null;
        for (int page = 0; view == null && page < 200 && scrollable(root(), -1) != null; page++) {
            scroll(scrollable(root(), -1), -1);
        }
        TreeMap<String, View> ids = new TreeMap<>();
        TreeMap<String, View> texts = new TreeMap<>();
        for (int page = 0; view == null && page < 200; page++) {
            collect(root(), idOrText, true, false, ids);
            collect(root(), idOrText, false, false, texts);
            TreeMap<String, View> hits = ids.isEmpty() ? texts : ids;
            String nth = hits.size() >= n ? new ArrayList<>(hits.keySet()).get(n - 1) : null;
            View list = scrollable(root(), 1); // rows it has yet to show come after the ones it showed
            if (nth != null && (list == null || pathOf(list).compareTo(nth) > 0 || nth.startsWith(pathOf(list)))) {
                view = hits.get(nth);
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
            } else if (list == null) {
                break;
            } else {
                scroll(list, 1);
            }
        }
        return view;
    }

    /** Each shown view with this id name or text that is on screen or inside a scrolling view, by its place on the screen. */
    private void collect(View view, String idOrText, boolean byId, boolean inScroller, Map<String, View> hits) {
        if (view == null || !view.isShown() || !inScroller && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (byId ? idOrText.equals(idName(view)) : view instanceof TextView && idOrText.contentEquals(((TextView) view).getText())) {
            hits.put(pathOf(view), view);
        }
        if (view instanceof ViewGroup) {
            inScroller |= view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof androidx.core.widget.NestedScrollView
                    || view instanceof AbsListView || view instanceof RecyclerView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), idOrText, byId, inScroller, hits);
            }
        }
    }

    /**
     * A view's place on the screen, in the order of text: its index in each parent from the root, in a list its row's
     * position (kept when the list reuses the row).
     */
    private static String pathOf(View view) {
        String path = "";
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            path = String.format("%06d.", parent instanceof AdapterView ? ((AdapterView<?>) parent).getPositionForView(child)
                    : parent instanceof RecyclerView ? ((RecyclerView) parent).getChildAdapterPosition(child) : parent.indexOfChild(child)) + path;
        }
        return path;
    }

    /** The first shown list that has more rows that way (1 on, -1 back), or null. */
    private static View scrollable(View view, int direction) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if ((view instanceof AbsListView || view instanceof RecyclerView) && (view.canScrollVertically(direction) || view.canScrollHorizontally(direction))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View list = scrollable(((ViewGroup) view).getChildAt(i), direction);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Scrolls the list a page that way, as a user's swipe. */
    private static void scroll(View list, int direction) {
        boolean vertical = list.canScrollVertically(direction);
        if (list instanceof AbsListView) {
            ((AbsListView) list).scrollListBy(direction * list.getHeight());
        } else {
            list.scrollBy(vertical ? 0 : direction * list.getWidth(), vertical ? direction * list.getHeight() : 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view, or the nearest clickable parent of a text; below the fold it is scrolled into view first. */
    public boolean tap(String idOrText) {
        return tap(idOrText, 1);
    }

    /** Taps the n-th (from 1) of the views with this id name (else text), as tap(idOrText) does. */
    public boolean tap(String idOrText, int n) {
        View view = reach(idOrText, n);
        if (view == null) {
            out.println("not on screen: " + idOrText);
            return false;
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.isClickable() || target instanceof android.widget.AdapterView) {
            target = view; // in a list row: the row's item click goes to its list
            while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof android.widget.AdapterView)) {
                target = (View) target.getParent();
            }
        }
        if (!target.performClick() && target.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        }
        settle();
        return true;
    }

    /** Types into a text field; on a rating bar, touches the n-th star (text n). Below the fold it is scrolled into view first. */
    public boolean type(String id, String text) {
        View view = reach(id, 1);
        if (view instanceof RatingBar) {
            RatingBar bar = (RatingBar) view; // a finger down and up in the middle of the n-th star
            float x = bar.getPaddingLeft() + (Integer.parseInt(text) - 0.5f) * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / bar.getNumStars();
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
            settle();
            return true;
        }
        if (!(view instanceof EditText)) {
            out.println("no text field: " + id);
            return false;
        }
        ((EditText) view).setText(text);
        settle();
        return true;
    }

    static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() <= 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Prints the activity, then each shown view with an id or a text. */
    public void printScreen() {
        Activity top = top();
        out.println("== " + (top == null ? "(no activity)" : top.getClass().getName()) + (dialog() != null ? " + dialog" : ""));
        if (top != null && dialog() != null) {
            print(top.getWindow().getDecorView(), 1);
            out.println("  -- dialog --");
        }
        print(root(), 1);
    }

    private void print(View view, int depth) {
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                b.append("  ");
            }
            b.append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                b.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                b.append(" [checked]");
            }
            out.println(b);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    /** Saves the screen (the activity, with the dialog drawn on top) as a PNG. */
    public void shot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("saved " + file);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
