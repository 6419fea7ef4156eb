/*
 * Builds a QR payload from the stored customer key and draws it as a bitmap, with the name and id
 * shown beside it. The qrType preference chooses between a UPI link and an XML element. A missing
 * key row closes the screen before anything is drawn, and an encoding error is reported and leaves
 * the image empty.
 */
package com.norriria.payment;

import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.HashMap;

/**
 * Shows the customer's own QR code for others to scan and pay. qrType "2": a UPI QR of the
 * customer's VPA (pa, pn). Otherwise the bank's XML QR, CustomerData with Name, Cmid, AcNo and Mob
 * from the first stored key row, which CameraTestActivity reads.
 */
public class AddActivity extends BaseActivity {

    HelperFunctions helperFn;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While LogOut() returns 1 every touch is swallowed.
        if (helperFn.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Escapes a value for a double-quoted XML attribute. & is replaced first so the entities added
     * by the later replacements are not escaped again, e.g. a&"b becomes a&amp;&quot;b. Null
     * becomes an empty string.
     */
    private static String attr(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        helperFn = new HelperFunctions(this);
        String qrType = getSharedPreferences("impskey", Context.MODE_PRIVATE).getString("qrType", "0");
        HashMap<String, String> key = new DatabaseHelper(this).getKey("");
        if (key == null) {
            Toast.makeText(this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            // finish() alone does not stop onCreate, so the return skips the lookups that would
            // dereference the null map.
            finish();
            return;
        }
        String name = key.get("name");
        String id, content;
        if (qrType.equals("2")) {
            id = getSharedPreferences("impskey", Context.MODE_PRIVATE).getString("vpa", "");
            // Only the payee name is URI-encoded, e.g. "A B" becomes pn=A%20B.
            content = "upi://pay?pa=" + id + "&pn=" + android.net.Uri.encode(name);
        } else {
            id = key.get("mid");
            content = "<CustomerData Name=\"" + attr(name) + "\" Cmid=\"" + attr(id) + "\" AcNo=\""
                    + attr(key.get("acno")) + "\" Mob=\"" + attr(key.get("mobno")) + "\"/>";
        }
        ((TextView) findViewById(R.id.tvName)).setText(name);
        ((TextView) findViewById(R.id.tvMid)).setText(id);
        try {
            // 512x512 is the requested size; the real width and height are read back from the
            // matrix below.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 512, 512);
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            // Row-major fill: module (x, y) lands at index y * w + x, black when set and white
            // otherwise.
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.ivQRCode)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            ErrorReporting.reportError(e, getClass().getName(), helperFn.getCustomerName());
        }
    }
}
