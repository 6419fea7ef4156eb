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
 * lines and after each prints the screen's views and saves a PNG of it in target/screens/:
 * <pre>
 *   tap ID | type ID TEXT | pick ID ITEM | row ID N | button positive|negative|neutral
 *   back | allow (the permission prompt) | hint NUMBER (the phone-number hint) | screen | sms | quit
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
        Host host = new Host().launch(Reg_SplashActivity.class);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int n = 0;
        show(host, dir, n++);
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit":
                        return;
                    case "tap":
                        if (w.length > 2) host.tap(w[1], Integer.parseInt(w[2]));
                        else host.tap(w[1]);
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
                        host.scan(line.trim().substring(4).trim());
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
                        System.out.println("? tap ID [N] | type ID TEXT | pick ID ITEM | row ID N | button positive|negative|neutral | back | allow | hint NUMBER | scan TEXT | screen | sms | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            show(host, dir, n++);
            if (host.top() == null) {
                System.out.println("(the app has closed)");
                return;
            }
        }
    }

    private static void show(Host host, File dir, int n) {
        System.out.print(host.screen());
        File png = host.png(new File(dir, String.format("screen-%03d.png", n)));
        System.out.println("(saved " + png + ")");
        System.out.flush();
    }
}
