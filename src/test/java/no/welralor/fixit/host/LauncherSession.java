package no.welralor.fixit.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Hosts the app: starts the launcher activity, prints the screen and a PNG of it, then follows the commands. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LauncherSession {

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone it stands for: storage mounted, a camera
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera"); // its app, for an app that asks who takes the intent
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        }
        // Native graphics set up their JNI constants on first use: here, on the main thread, and not on the thread
        // where the app first decodes a picked photo (there, the lookup can fail and abort the process).
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        Phone phone = new Phone(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        in.mark(1 << 16);
        String first = in.ready() ? in.readLine() : null;
        if (first != null && first.trim().startsWith("clip ")) { // waiting as the first line: copied before the app is opened
            phone.clip(first.trim().substring(5).trim());
        } else {
            in.reset();
        }
        phone.launch();
        phone.settle();
        phone.printScreen();
        phone.shot(new File("screen.png"));
        String line;
        while (phone.top() != null && (line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+", 3);
            String what = line.trim().substring(words[0].length()).trim();
            try {
                switch (words[0]) {
                    case "tap":
                        if (what.matches(".*\\S\\s+\\d+") && phone.find(what) == null) { // tap <id|text> <n>: the n-th of them
                            phone.tap(what.replaceAll("\\s+\\d+$", ""), Integer.parseInt(what.replaceAll(".*\\s", "")));
                        } else {
                            phone.tap(what);
                        }
                        break;
                    case "type": phone.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "back": phone.back(); break;
                    case "wait": phone.settle(words.length > 1 ? Long.parseLong(words[1]) : 2000); break;
                    case "screen": phone.printScreen(); continue;
                    case "shot": phone.shot(new File(words.length > 1 ? words[1] : "screen.png")); continue;
                    case "result": phone.result("ok".equals(words[1]), words.length > 2 ? words[2] : null); break;
                    case "choose": phone.choose(words[1]); break;
                    case "clip": phone.clip(what); break;
                    case "": continue;
                    default: System.out.println("commands: tap <id|text> [n], type <id> <text|stars>, back, wait [ms], screen, shot <file>, result ok|cancel [file|uri], choose <package/class>, clip <text>, quit"); continue;
                }
                phone.printScreen();
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
        }
        if (phone.top() == null) {
            System.out.println("the app has ended (its last activity finished)");
        }
    }
}
