/*
 * Decides from the fingerprint manager whether a sensor and an enrolled fingerprint exist, and
 * sets the status text to say which one is missing. Only when both exist does it build a key-store
 * cipher and pass it, with the manager, to FingerprintHandler, which runs the authentication from
 * then on. The activity keeps no state beyond that text, and getCryptoObject runs once per
 * onCreate.
 */
package com.norriria.settings;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Reset mPIN, step 1: the user proves himself with an enrolled fingerprint. FingerprintHandler
 * shows the result in textfingerprint/fingerprintImage and, on success, opens
 * Setng_ChangemPinActivity with Activity "MpinReset".
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerPrintValidationActivity extends BaseActivity {

    /**
     * Key store alias; each call to getCryptoObject generates a key under it again, which replaces
     * the key already stored with that alias.
     */
    private static final String KEY_NAME = "mPinResetKey";
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print_validation);
        textView = findViewById(R.id.textfingerprint);

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // A device without the fingerprint service returns null and gets the same no-sensor text
        // as missing hardware.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            textView.setText(R.string.fpv_no_sensor);
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            textView.setText(R.string.fpv_no_fingerprint);
        } else {
            textView.setText(R.string.fpv_touch_sensor);
            // getCryptoObject is called only on this branch, after hasEnrolledFingerprints. A key
            // that needs user authentication can't be generated when no fingerprint is enrolled.
            new FingerprintHandler(this).startAuth(fingerprintManager, getCryptoObject());
        }
    }

    /**
     * A cipher over a key in the Android key store that needs the user's fingerprint. Where the
     * key store can't give one, the fingerprint is checked without a crypto object.
     */
    private FingerprintManager.CryptoObject getCryptoObject() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store must be loaded before use; it takes no stream or password,
            // hence null.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
            // The transformation must match the block mode and padding set on the key, giving
            // "AES/CBC/PKCS7Padding", or init throws.
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Encrypt mode needs no IV from the caller, and the cipher makes its own, so the
            // cipher can be initialised before any fingerprint is given.
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
            return new FingerprintManager.CryptoObject(cipher);
        } catch (Exception e) {
            Log.e("FingerPrintValidation", "no key store cipher: " + e.getMessage());
            return null;
        }
    }
}
