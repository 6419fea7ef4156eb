package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part of the start: a stand-in for the Android system under Robolectric. It starts the
 * Activities and Services the app asks for, returns results to startActivityForResult callers,
 * keeps the back stack, and drives the screen the way a person would: tap a view by its id name,
 * its row or its text, type into one, pick an item, press a dialog's button or a menu item, back;
 * and does to the phone what happens between uses (time passing, a restart, an app installed, a
 * push message, a finger on the sensor, the network). {@link #screen()} lists the current
 * screen's views. Used by the launcher ({@link Launcher}) and by the tests.
 */
public class Host {
    /** The device id the app reads as Settings.Secure.ANDROID_ID. */
    public static final String DEVICE_ID = "host-device-0001";

    public static class Entry {
        public final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;

        Entry(ActivityController<? extends Activity> c, int requestCode, Intent intent) {
            this.controller = c;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    static final int WIDTH = 1080, HEIGHT = 2400;

    public final List<Entry> stack = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    private Dialog seenDialog;

    public Host() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        // the phone's display, the size that the host lists and draws (Robolectric's own is 320 × 470):
        // Android's layout passes and the host's agree, so a pager is not resized in a page change
        org.robolectric.shadows.ShadowDisplayManager.changeDisplay(android.view.Display.DEFAULT_DISPLAY, "w" + WIDTH + "dp-h" + HEIGHT + "dp");
        // a fresh process: FileProvider's static cache would keep an earlier run's storage paths
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException ignored) {
            // no cache in this version
        }
        // the phone's gallery app, which answers the app's requests for a picture
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        if (pm.queryIntentActivities(pick, 0).isEmpty()) {
            Robolectric.setupContentProvider(Gallery.class, "gallery");
            android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
            ri.activityInfo = new android.content.pm.ActivityInfo();
            ri.activityInfo.packageName = "com.android.gallery";
            ri.activityInfo.name = "Pick";
            shadowOf(pm).addResolveInfoForIntent(pick, ri);
        }
    }

    /** The gallery's pictures: their names and types (the bytes are registered per pick). */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment()});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts an Activity as the launcher would, then lets the app run until it waits for a person. */
    public Host launch(Class<? extends Activity> cls) {
        if (launcher == null) launcher = cls;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        i.setAction(Intent.ACTION_MAIN);
        push(i, -1);
        return settle();
    }

    private Class<? extends Activity> launcher;

    /**
     * The app started again on this device, on the same app data: its process ends (its screens
     * go without a callback) and the first launched Activity starts.
     */
    public Host restart() {
        stack.clear();
        outside.clear();
        return launch(launcher);
    }

    /** Lets this much of the device's time pass (SystemClock and the main looper's timers): the person's pause. */
    public Host elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(ms, 0)));
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int flags = intent.getFlags();
            int task = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
            boolean covered = false; // the target was under other screens: stopped
            if ((flags & task) == task) { // Android ignores CLEAR_TASK without NEW_TASK
                while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int k = stack.size() - 1; k >= 0; k--) {
                    if (stack.get(k).controller.get().getClass() == cls) {
                        covered = stack.size() > k + 1;
                        while (stack.size() > k + 1) destroy(stack.remove(stack.size() - 1));
                        // with SINGLE_TOP Android keeps the instance, else it finishes it and starts a new one
                        if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) destroy(stack.remove(k));
                        break;
                    }
                }
            }
            Activity below = top();
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && below != null && below.getClass() == cls && !below.isFinishing()) {
                // the instance on top gets the intent: paused (or brought back from stopped), onNewIntent, resumed
                ActivityController<? extends Activity> c = stack.get(stack.size() - 1).controller;
                if (covered) c.restart().start();
                else c.pause();
                c.newIntent(intent).resume();
                return;
            }
            if (below != null && !below.isFinishing()) stack.get(stack.size() - 1).controller.pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(new Entry(c, requestCode, intent));
            c.setup();
            if (below != null && !below.isFinishing()) stack.get(stack.size() - 2).controller.stop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No such activity: " + intent, e);
        }
    }

    private void destroy(Entry e) {
        try {
            e.controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // an activity already paused or stopped
        }
    }

    /** Runs the main looper and the background work until the app waits, starting what it asked for. */
    public Host settle() {
        long advanced = 0;
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 30000;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            boolean busy = false;
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            main.idle();
            frame();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            // a background task is queued, running, or handing on to the next one
            if (serialTaskPending() || pool.getTaskCount() > pool.getCompletedTaskCount()) busy = true;
            // Glide loads a picture on its own threads, then hands it to the main looper
            for (Thread t : Thread.getAllStackTraces().keySet()) busy |= t.getName().startsWith("glide-") && t.getState() == Thread.State.RUNNABLE;
            busy |= startRequested();
            busy |= popFinished();
            collectToasts();
            long next = main.getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis();
            if (!busy && main.getNextScheduledTaskTime().toMillis() > 0 && advanced + next <= MAX_WAIT_MS) {
                // the app waits on a timer (a splash delay, a countdown): let that time pass
                main.idleFor(java.time.Duration.ofMillis(Math.max(next, 1)));
                advanced += Math.max(next, 1);
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 5 : 20);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /**
     * A phone's frame: drawing the windows on the screen moves a view that scrolls by itself (a
     * pager's animated page change) to where its time has come. Robolectric draws no frames, so the
     * host takes that step of the drawing (computeScroll) on each shown view; a view still on its way
     * asks for the next frame, which the looper runs 15 ms on.
     */
    private void frame() {
        for (View v : views()) if (v.isShown()) v.computeScroll();
    }

    /**
     * Whether an AsyncTask started with execute() is still queued or running: the pool counts a
     * task handed to a new worker thread only once that thread runs, the serial executor from the
     * start.
     */
    private static boolean serialTaskPending() {
        try {
            java.lang.reflect.Field active = android.os.AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            active.setAccessible(true);
            return active.get(android.os.AsyncTask.SERIAL_EXECUTOR) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** The longest a single step lets the app's timers run: a person's few seconds, well under the session timeout. */
    static final long MAX_WAIT_MS = 3000;

    private boolean startRequested() {
        boolean any = false;
        org.robolectric.shadows.ShadowApplication inst = shadowOf(RuntimeEnvironment.getApplication());
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        List<org.robolectric.shadows.ShadowActivity.IntentForResult> started = new ArrayList<>();
        while ((r = inst.getNextStartedActivityForResult()) != null) started.add(0, r); // newest comes first
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next : started) {
            r = next;
            Intent i = r.intent;
            if (i.getComponent() == null) {
                ComponentName cn = i.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
                if (cn == null || !cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    outside.add(i);
                    any = true;
                    continue;
                }
                i.setComponent(cn);
            }
            push(i, r.requestCode);
            any = true;
        }
        while (inst.getNextStartedActivity() != null) {
            // already taken above
        }
        Intent s;
        while ((s = inst.getNextStartedService()) != null) {
            startService(s);
            any = true;
        }
        return any;
    }

    /** Intents the app sent outside itself (share, view a PDF, a browser, the phone-number hint). */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * A picture for the screen that asked for one last: the camera app writes its photo to the
     * file the capture request names (MediaStore.EXTRA_OUTPUT) and hands RESULT_OK back; to a
     * request for a picture on the phone the gallery hands back a small one.
     */
    public Host photo() {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF4A7DB5);
        for (int k = outside.size() - 1; k >= 0; k--) {
            Intent i = outside.get(k);
            if (asksForPicture(i)) {
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                Bitmap.createScaledBitmap(photo, 64, 48, false).compress(Bitmap.CompressFormat.PNG, 100, png);
                return gallery("photo.png", png.toByteArray());
            }
            if (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())) continue;
            outside.remove(k);
            try {
                java.io.OutputStream out = top().getContentResolver()
                        .openOutputStream((android.net.Uri) i.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            } catch (RuntimeException closing) {
                // Robolectric cannot close a provider's file descriptor without opening java.io; the photo is written
            }
            shadowOf(top()).receiveResult(i, Activity.RESULT_OK, null);
            break;
        }
        return settle();
    }

    /** A request for a picture on the phone: the gallery, directly or through a chooser. */
    private static boolean asksForPicture(Intent i) {
        return Intent.ACTION_CHOOSER.equals(i.getAction()) || Intent.ACTION_GET_CONTENT.equals(i.getAction());
    }

    /** The person picks this picture in the gallery the screen opened (its last request); the app gets it back. */
    public Host gallery(String name, byte[] bytes) {
        android.net.Uri uri = android.net.Uri.parse("content://gallery/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(bytes));
        for (int k = outside.size() - 1; k >= 0; k--) {
            Intent i = outside.get(k);
            if (!asksForPicture(i)) continue;
            outside.remove(k);
            shadowOf(top()).receiveResult(i, Activity.RESULT_OK, new Intent().setData(uri));
            break;
        }
        return settle();
    }

    /** An app installed on the phone (its package name is its label too). */
    public Host install(String pkg) {
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new android.content.pm.ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        return this;
    }

    /** A push message from the bank as Firebase delivers it: the app's messaging service gets its data (title, message, ...). */
    @SuppressWarnings("unchecked")
    public Host push(java.util.Map<String, String> data) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(ri.serviceInfo.name);
            ((com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(cls, event).create().get())
                    .onMessageReceived(new com.google.firebase.messaging.RemoteMessage("bank", data, null));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No messaging service", e);
        }
        return settle();
    }

    private org.robolectric.shadows.ShadowFingerprintManager sensor() {
        return org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.content.Context.FINGERPRINT_SERVICE));
    }

    /** The phone has a fingerprint sensor with a finger enrolled (the launcher's phone has one). */
    public Host fingerprints() {
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        return this;
    }

    /** A finger on the sensor: the authentication the app waits for succeeds. */
    public Host finger() {
        sensor().authenticationSucceeds();
        return settle();
    }

    /** The phone loses its network (on false) or has it again. */
    public Host network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        return settle();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent s) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
            Robolectric.buildService(cls, s).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No such service: " + s, e);
        }
    }

    private boolean popFinished() {
        boolean any = false;
        for (int k = stack.size() - 1; k >= 0; k--) {
            Entry e = stack.get(k);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean wasTop = k == stack.size() - 1;
            stack.remove(k);
            destroy(e);
            any = true;
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (e.requestCode >= 0) {
                    shadowOf(below.controller.get()).receiveResult(e.intent,
                            shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                if (!below.controller.get().isFinishing()) below.controller.restart().start().resume();
            }
        }
        return any;
    }

    private void collectToasts() {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            toasts.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
        }
    }

    private int toastsSeen;

    /** The toasts that earlier listings have shown (the launcher's): a listing shows those that came after. */
    int toastsListed;

    /** The dialog on top of the screen, if one is showing. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && ownedByTop(d) ? d : null;
    }

    /** A dialog of an Activity that another one now covers is not on the screen. */
    private boolean ownedByTop(Dialog d) {
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == top();
    }

    /** The root view that a person sees now: the showing dialog's, else the top Activity's. */
    public View root() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        Activity a = top();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /** The view of this id name (the app's or Android's) that a person sees: of several, the one shown. */
    public View find(String idName) {
        android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
        int mine = r.getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        int sys = r.getIdentifier(idName, "id", "android");
        if (mine == 0 && sys == 0) throw new IllegalArgumentException("No id named " + idName);
        List<View> views = views();
        View v = shown(views, w -> w.getId() == mine);
        if (v == null) v = shown(views, w -> w.getId() == sys); // Android's own, as in its dialogs
        if (v == null) throw new IllegalArgumentException("No view " + idName + " on this screen");
        return v;
    }

    /** The views of the showing dialog, then of the top Activity. */
    private List<View> views() {
        List<View> all = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) tree(d.getWindow().getDecorView(), all);
        if (top() != null) tree(top().getWindow().getDecorView(), all);
        return all;
    }

    /** The view and all inside it, in the order findViewById looks. */
    private static List<View> tree(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) tree(((ViewGroup) v).getChildAt(k), into);
        }
        return into;
    }

    /** The first match on the screen (not hidden, nor in a page that is behind), else the first one. */
    private static View shown(List<View> views, java.util.function.Predicate<View> match) {
        View first = null;
        for (View w : views) {
            if (!match.test(w)) continue;
            if (w.isShown() && !behind(w)) return w;
            if (first == null) first = w;
        }
        return first;
    }

    /** In a page of a pager that is not the one shown: a pager keeps its other pages' fragments' menus hidden. */
    private static boolean behind(View w) {
        try {
            for (androidx.fragment.app.Fragment f = androidx.fragment.app.FragmentManager.findFragment(w); f != null; f = f.getParentFragment()) {
                if (!f.isMenuVisible()) return true;
            }
        } catch (IllegalStateException notInAFragment) {
            // a view of the Activity's own
        }
        return false;
    }

    public Host tap(String idName) {
        View v = find(idName);
        v.performClick();
        return settle();
    }

    /** Taps the view of this id in row N of the list that holds such views (a button of a list row). */
    public Host tap(String idName, int row) {
        View v = find(idName);
        android.view.ViewParent list = v.getParent();
        while (!(list instanceof RecyclerView || list instanceof AdapterView)) {
            if (!(list instanceof View)) throw new IllegalArgumentException(idName + " is in no list");
            list = list.getParent();
        }
        int id = v.getId();
        shown(tree(rowView((View) list, row), new ArrayList<>()), w -> w.getId() == id).performClick();
        return settle();
    }

    /** Taps the view that shows this text (a tab, a radio, a label), where a finger on it lands: on it or the row or tab around it. */
    public Host tapText(String text) {
        View v = shown(views(), w -> w instanceof TextView && text.equals(String.valueOf(((TextView) w).getText()).trim()));
        if (v == null) throw new IllegalArgumentException("No view shows \"" + text + "\"");
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView && !v.isClickable()) {
            AdapterView<?> av = (AdapterView<?>) v.getParent();
            int pos = av.getPositionForView(v);
            av.performItemClick(v, pos, av.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        return settle();
    }

    /** Taps an item of the screen's options menu (the action bar's or its overflow) by its title. */
    public Host menu(String title) {
        Activity a = top();
        android.view.Menu m = shadowOf(a).getOptionsMenu();
        for (int i = 0; m != null && i < m.size(); i++) {
            android.view.MenuItem it = m.getItem(i);
            if (it.isVisible() && title.equalsIgnoreCase(String.valueOf(it.getTitle()).trim())) {
                a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, it);
                return settle();
            }
        }
        throw new IllegalArgumentException("No menu item " + title);
    }

    /** Types into a field; the finger touches it first (some screens act on that touch). */
    public Host type(String idName, String text) {
        View v = find(idName);
        long t = android.os.SystemClock.uptimeMillis();
        // down, then the finger moves on to the keyboard: no tap (a tap opens some fields' date pickers)
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        ((TextView) v).setText(text);
        return settle();
    }

    /**
     * Picks an item by its text, or by its position when the text is a number: of a spinner or
     * list, of a field's drop-down of suggestions, or of a number wheel (by its shown value).
     */
    public Host pick(String idName, String item) {
        View v = find(idName);
        if (v instanceof android.widget.NumberPicker) {
            android.widget.NumberPicker np = (android.widget.NumberPicker) v;
            String[] shown = np.getDisplayedValues();
            int value = shown == null ? -1 : np.getMinValue() + java.util.Arrays.asList(shown).indexOf(item);
            try { // the wheel turned by a finger: it tells its listener
                java.lang.reflect.Method turn = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
                turn.setAccessible(true);
                turn.invoke(np, value < np.getMinValue() ? Integer.parseInt(item) : value, true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return settle();
        }
        if (v instanceof android.widget.AutoCompleteTextView) {
            android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView) v;
            android.widget.ListAdapter a = field.getAdapter();
            int pos = -1;
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (String.valueOf(a.getItem(i)).trim().equals(item)) pos = i;
            }
            field.showDropDown();
            try { // a finger on the drop-down's row
                java.lang.reflect.Field popup = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
                popup.setAccessible(true);
                android.widget.ListPopupWindow list = (android.widget.ListPopupWindow) popup.get(field);
                layout(list.getListView().getRootView());
                list.performItemClick(pos < 0 ? Integer.parseInt(item) : pos);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return settle();
        }
        AdapterView<?> av = (AdapterView<?>) v;
        int pos = -1;
        for (int i = 0; i < av.getCount(); i++) {
            if (String.valueOf(av.getItemAtPosition(i)).equals(item)) pos = i;
        }
        if (pos < 0) pos = Integer.parseInt(item);
        if (av instanceof Spinner) {
            av.setSelection(pos);
        } else {
            av.performItemClick(av.getAdapter().getView(pos, null, (ViewGroup) av), pos, av.getItemIdAtPosition(pos));
        }
        return settle();
    }

    /** Taps a row of a list (ListView or RecyclerView) by its position. */
    public Host row(String idName, int pos) {
        View v = find(idName);
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
        } else {
            rowView(v, pos).performClick();
        }
        return settle();
    }

    /** Row N of a list on the screen, scrolled to if it is not drawn. */
    private View rowView(View v, int pos) {
        layout(root());
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            if (h == null) {
                rv.scrollToPosition(pos);
                layout(root());
                h = rv.findViewHolderForAdapterPosition(pos);
            }
            return h.itemView;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> lv = (AdapterView<?>) v;
            if (lv.getChildAt(pos - lv.getFirstVisiblePosition()) == null) {
                lv.setSelection(pos);
                layout(root());
            }
            return lv.getChildAt(pos - lv.getFirstVisiblePosition());
        }
        return ((ViewGroup) v).getChildAt(pos);
    }

    /** Presses a dialog's button: positive, negative or neutral. */
    public Host button(String which) {
        Dialog d = dialog();
        int w = which.startsWith("pos") ? -1 : which.startsWith("neg") ? -2 : -3;
        Button b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(w)
                : d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(w) : null;
        if (b == null || b.getVisibility() != View.VISIBLE) throw new IllegalArgumentException(d == null ? "No dialog on this screen" : "No " + which + " button on this dialog");
        b.performClick();
        return settle();
    }

    /** A person taps "Allow" on the permission prompt: Android grants what the top Activity asked for last and tells it. */
    public Host allow() {
        Activity a = top();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null) throw new IllegalArgumentException("No permission prompt on this screen");
        answered.add(r);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        return settle();
    }

    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The question of the permission prompt waiting over the top Activity ("Allow My Bank to use ...?"), else null. */
    public String prompt() {
        Activity a = top();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (r == null || answered.contains(r)) return null;
        StringBuilder p = new StringBuilder("Allow ").append(a.getApplicationInfo().loadLabel(a.getPackageManager())).append(" to use ");
        for (int k = 0; k < r.requestedPermissions.length; k++) {
            p.append(k == 0 ? "" : ", ").append(r.requestedPermissions[k].substring(r.requestedPermissions[k].lastIndexOf('.') + 1));
        }
        return p.append('?').toString();
    }

    /**
     * Google's phone-number hint, which Play services shows and the host has not: the person picks
     * the number, and it comes back as the result of the top Activity's intent-sender launcher.
     */
    public Host hint(String number) {
        androidx.activity.ComponentActivity a = (androidx.activity.ComponentActivity) top();
        android.os.Bundle saved = new android.os.Bundle();
        a.getActivityResultRegistry().onSaveInstanceState(saved);
        List<Integer> codes = saved.getIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS");
        List<String> keys = saved.getStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS");
        int code = -1;
        for (int k = 0; k < keys.size(); k++) {
            // the app's own launchers ("activity_rq#n"); the hint is the Activity's only one here
            if (keys.get(k).startsWith("activity_rq#")) code = codes.get(k);
        }
        Intent data = new Intent().putExtra("phone_number_hint_result", number);
        com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.serializeToIntentExtra(
                com.google.android.gms.common.api.Status.RESULT_SUCCESS, data, "status");
        a.getActivityResultRegistry().dispatchResult(code, Activity.RESULT_OK, data);
        return settle();
    }

    /** Shows a code to the camera: the scanner view on the screen decodes its text. */
    public Host scan(String text) {
        ((com.budiyev.android.codescanner.CodeScannerView) find("scanner_view")).decode(text);
        return settle();
    }

    public Host back() {
        Dialog d = dialog();
        if (d != null) d.onBackPressed();
        else top().onBackPressed();
        return settle();
    }

    private static void layout(View root) {
        if (root == null) return;
        int w = View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST);
        root.measure(w, h);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** The views of the current screen that a person sees: id name, type and text, one a line. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no screen)" : a.getClass().getName()).append('\n');
        if (a != null) {
            layout(a.getWindow().getDecorView()); // the rows a list shows come with the layout pass, as for the PNG
            list(a.getWindow().getDecorView(), sb, "  ");
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("== dialog\n");
            layout(d.getWindow().getDecorView());
            list(d.getWindow().getDecorView(), sb, "  ");
        }
        String prompt = prompt();
        if (prompt != null) sb.append("== permission prompt: ").append(prompt).append(" Allow (allow) | Don't allow\n");
        android.view.Menu m = a == null ? null : shadowOf(a).getOptionsMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; m != null && i < m.size(); i++) {
            if (m.getItem(i).isVisible()) items.append(items.length() == 0 ? "== menu: " : " | ").append(m.getItem(i).getTitle());
        }
        if (items.length() > 0) sb.append(items).append('\n');
        for (String t : toasts.subList(toastsListed, toasts.size())) sb.append("== toast: ").append(t).append('\n');
        return sb.toString();
    }

    /** All the text a person sees now, joined, for checks. */
    public String text() {
        return screen();
    }

    private static void list(View v, StringBuilder sb, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = null;
        if (v.getId() != View.NO_ID) {
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                name = null;
            }
        }
        String text = null;
        if (v instanceof Spinner) {
            Object sel = ((Spinner) v).getSelectedItem();
            text = sel == null ? "" : String.valueOf(sel);
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            text = t == null ? "" : t.toString();
            if (text.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) {
                text = "(" + ((EditText) v).getHint() + ")";
            }
        }
        boolean app = name != null && v.getId() > 0x7f000000;
        if (app || (text != null && !text.isEmpty())) {
            sb.append(ind).append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
            if (text != null) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) sb.append(" [x]");
            if (v instanceof AdapterView) sb.append(" (").append(((AdapterView<?>) v).getCount()).append(" items)");
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                sb.append(" (").append(((RecyclerView) v).getAdapter().getItemCount()).append(" rows)");
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) list(g.getChildAt(i), sb, ind);
        }
    }

    /** Saves what the screen shows as a PNG (needs native graphics). */
    public File png(File file) {
        View root = root();
        if (root == null) return null;
        layout(root);
        int w = Math.max(root.getWidth(), 1);
        String prompt = prompt();
        int h = Math.max(root.getHeight(), prompt != null ? 800 : 1); // room for the permission prompt
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(0xFFFFFFFF);
        if (dialog() != null && top() != null) {
            top().getWindow().getDecorView().draw(c);
            c.drawColor(0x88000000);
        }
        root.draw(c);
        if (prompt != null) { // the system's permission dialog over the screen
            android.text.TextPaint p = new android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(44);
            c.drawColor(0x88000000);
            String text = prompt + "\n\nAllow            Don't allow";
            android.text.StaticLayout l = android.text.StaticLayout.Builder.obtain(text, 0, text.length(), p, w - 240).build();
            p.setColor(0xFFFFFFFF);
            c.drawRect(60, (h - l.getHeight()) / 2f - 60, w - 60, (h + l.getHeight()) / 2f + 60, p);
            p.setColor(0xFF000000);
            c.translate(120, (h - l.getHeight()) / 2f);
            l.draw(c);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
