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
 * type into one, pick a spinner item, press a dialog's button, back. {@link #screen()} lists the
 * current screen's views. Used by the launcher ({@link Launcher}) and by the tests.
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

    public final List<Entry> stack = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    private Dialog seenDialog;

    public Host() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        // a fresh process: FileProvider's static cache would keep an earlier run's storage paths
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException ignored) {
            // no cache in this version
        }
    }

    /** Starts an Activity as the launcher would, then lets the app run until it waits for a person. */
    public Host launch(Class<? extends Activity> cls) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        i.setAction(Intent.ACTION_MAIN);
        push(i, -1);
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
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int k = stack.size() - 1; k >= 0; k--) {
                    if (stack.get(k).controller.get().getClass() == cls) {
                        while (stack.size() > k) destroy(stack.remove(stack.size() - 1));
                        break;
                    }
                }
            }
            Activity below = top();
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
     * The camera app's part: writes a photo to the file named by the app's last capture request
     * (MediaStore.EXTRA_OUTPUT) and hands RESULT_OK back to the screen that asked.
     */
    public Host camera() {
        for (int k = outside.size() - 1; k >= 0; k--) {
            Intent i = outside.get(k);
            if (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())) continue;
            outside.remove(k);
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF4A7DB5);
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

    public View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
        if (id == 0) throw new IllegalArgumentException("No id named " + idName);
        View v = null;
        Dialog d = dialog();
        if (d != null) v = d.getWindow().getDecorView().findViewById(id);
        if (v == null && top() != null) v = top().getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("No view " + idName + " on this screen");
        return v;
    }

    public Host tap(String idName) {
        View v = find(idName);
        v.performClick();
        return settle();
    }

    /** Taps the n-th (from 0) view with that id on the screen, such as a button in a list's rows. */
    public Host tap(String idName, int n) {
        int id = find(idName).getId();
        layout(root());
        java.util.List<View> all = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(java.util.List.of(root()));
        while (!todo.isEmpty()) {
            View v = todo.pop();
            if (v.getId() == id) all.add(v);
            if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) todo.push(((ViewGroup) v).getChildAt(i));
        }
        all.get(n).performClick();
        return settle();
    }

    public Host type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        return settle();
    }

    /** Picks a spinner's item by its text, or by its position when the text is a number. */
    public Host pick(String idName, String item) {
        View v = find(idName);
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
        layout(root());
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            if (h == null) {
                rv.scrollToPosition(pos);
                layout(root());
                h = rv.findViewHolderForAdapterPosition(pos);
            }
            h.itemView.performClick();
        } else if (v instanceof ListView) {
            ListView lv = (ListView) v;
            lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
        } else {
            ((ViewGroup) v).getChildAt(pos).performClick();
        }
        return settle();
    }

    /** Presses a dialog's button: positive, negative or neutral. */
    public Host button(String which) {
        Dialog d = dialog();
        int w = which.startsWith("pos") ? -1 : which.startsWith("neg") ? -2 : -3;
        Button b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(w)
                : ((android.app.AlertDialog) d).getButton(w);
        b.performClick();
        return settle();
    }

    /** A person taps "Allow" on the permission prompt: Android grants what the top Activity asked for last and tells it. */
    public Host allow() {
        Activity a = top();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        return settle();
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
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST);
        root.measure(w, h);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** The views of the current screen that a person sees: id name, type and text, one a line. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no screen)" : a.getClass().getName()).append('\n');
        if (a != null) list(a.getWindow().getDecorView(), sb, "  ");
        Dialog d = dialog();
        if (d != null) {
            sb.append("== dialog\n");
            list(d.getWindow().getDecorView(), sb, "  ");
        }
        if (!toasts.isEmpty()) sb.append("== toast: ").append(toasts.get(toasts.size() - 1)).append('\n');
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
        int h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(0xFFFFFFFF);
        if (dialog() != null && top() != null) {
            top().getWindow().getDecorView().draw(c);
            c.drawColor(0x88000000);
        }
        root.draw(c);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
