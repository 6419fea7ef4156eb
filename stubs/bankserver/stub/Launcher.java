package stub;

import com.norriria.registration.Reg_SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start, for a person at the terminal: starts the bank stand-in and runs the manifest's
 * launcher Activity under Robolectric, with {@link Host} doing Android's part. It reads typed
 * lines and after each prints the screen's views and saves a PNG of it in target/screens/. Before
 * each, the device's clock moves on by the time that passed at the terminal.
 * <pre>
 *   tap ID | tap ID N (in row N of its list) | tap "TEXT" | type ID TEXT | pick ID ITEM | row ID N
 *   menu TEXT | button positive|negative|neutral | back | allow (the permission prompt)
 *   hint NUMBER (the phone-number hint) | scan TEXT | photo (the camera's or gallery's picture)
 *   restart | install PACKAGE | push "TITLE" TEXT [key=value ...] | finger | network off|on | screen | sms | quit
 * </pre>
 * Run by scripts/start.sh (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void run() throws Exception {
        BankServer bank = BankServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        Host host = new Host().fingerprints().launch(Reg_SplashActivity.class);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int n = 0;
        show(host, dir, n++);
        String line;
        long last = System.currentTimeMillis();
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            String rest = line.trim().substring(w[0].length()).trim();
            try {
                host.elapse(System.currentTimeMillis() - last);
                last = System.currentTimeMillis();
                switch (w[0]) {
                    case "quit":
                        return;
                    case "tap":
                        if (rest.startsWith("\"")) host.tapText(rest.substring(1, rest.length() - 1));
                        else if (w.length > 2) host.tap(w[1], Integer.parseInt(w[2]));
                        else host.tap(w[1]);
                        break;
                    case "menu":
                        host.menu(rest);
                        break;
                    case "photo":
                        host.photo();
                        break;
                    case "restart":
                        host.restart();
                        break;
                    case "install":
                        host.install(w[1]);
                        break;
                    case "push": // push "TITLE" TEXT key=value ...: a value runs to the next " key="
                        int q = rest.indexOf('"', 1);
                        java.util.Map<String, String> data = new java.util.LinkedHashMap<>();
                        data.put("title", rest.substring(1, q));
                        String[] parts = (" " + rest.substring(q + 1)).split("\\s+(?=[A-Za-z]+=)");
                        data.put("message", parts[0].trim());
                        for (int k = 1; k < parts.length; k++) data.put(parts[k].substring(0, parts[k].indexOf('=')), parts[k].substring(parts[k].indexOf('=') + 1).trim());
                        host.push(data);
                        break;
                    case "finger":
                        host.finger();
                        break;
                    case "network":
                        host.network(w[1].equals("on"));
                        break;
                    case "type":
                        host.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "pick":
                        host.pick(w[1], w[2]);
                        break;
                    case "row":
                        host.row(w[1], Integer.parseInt(w[2]));
                        break;
                    case "button":
                        host.button(w[1]);
                        break;
                    case "scan":
                        host.scan(rest);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "allow":
                        host.allow();
                        break;
                    case "hint":
                        host.hint(w[1]);
                        break;
                    case "sms":
                        bank.sms.forEach(System.out::println);
                        continue;
                    case "screen":
                    case "":
                        break;
                    default:
                        System.out.println("? tap ID | tap ID N | tap \"TEXT\" | type ID TEXT | pick ID ITEM | row ID N | menu TEXT | button positive|negative|neutral"
                                + " | back | allow | hint NUMBER | scan TEXT | photo | restart | install PACKAGE | push \"TITLE\" TEXT [key=value ...] | finger | network off|on | screen | sms | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            show(host, dir, n++);
            if (host.top() == null) System.out.println("(the app has closed; restart starts it again)");
        }
    }

    private static void show(Host host, File dir, int n) {
        System.out.print(host.screen());
        host.toastsListed = host.toasts.size(); // a toast is listed once, after the command that showed it
        File png = host.png(new File(dir, String.format("screen-%03d.png", n)));
        System.out.println("(saved " + png + ")");
        System.out.flush();
    }
}
