package stub;

import static stub.BankServer.list;
import static stub.BankServer.str;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** The bank stand-in's account paths, and the money and date forms the other areas share. */
final class Home {
    private Home() {
    }

    static void register(BankServer s) {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** The account's balance: its opening balance with every transaction since applied. */
    static double balance(Map<String, Object> a) {
        double b = Double.parseDouble(str(a, "opening").isEmpty() ? "0" : str(a, "opening"));
        for (Map<String, Object> t : list(a, "transactions")) {
            double amt = Double.parseDouble(str(t, "amount"));
            b += "1".equals(str(t, "crordr")) ? amt : -amt;
        }
        return b;
    }
}
