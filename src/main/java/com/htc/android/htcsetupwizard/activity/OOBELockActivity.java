/*
 * Blocks setup behind a password screen. Next advances only when the MD5 hex digest of the
 * password field equals a fixed value, and otherwise shows an error toast. The field survives
 * recreation through the "EditString" bundle key. initViews writes it back into the edit box each
 * time it rebuilds the layout, including on configuration changes.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OOBELockActivity extends BaseSetupActivity
{

    String password;

    public OOBELockActivity()
    {
        password = "";
    }

    public void onCreate(Bundle bundle)
    {
        Log.i("OOBE_OOBELockActivity", "onCreate");
        super.onCreate(bundle);
        if(bundle != null)
            password = bundle.getString("EditString", password);
        initViews();
    }

    protected void onSaveInstanceState(Bundle bundle)
    {
        Log.i("OOBE_OOBELockActivity", "onSaveInstanceState");
        super.onSaveInstanceState(bundle);
        if(bundle != null)
            bundle.putString("EditString", password);
        else
            Log.d("OOBE_OOBELockActivity", "outState null");
    }

    public void onConfigurationChanged(Configuration configuration)
    {
        Log.i("OOBE_OOBELockActivity", "onConfigurationChanged");
        super.onConfigurationChanged(configuration);
        // Rebuilds the layout for the new configuration; initViews refills the edit box from
        // password, so the typed text carries over.
        initViews();
    }

    @Override
    public void onNavigate(int i)
    {
        switch(i)
        {
        case R.id.next:
            Util.setUserOperated((Context)this);
            // Empty input is silently ignored, and any button other than Next does nothing on this
            // screen.
            if(!TextUtils.isEmpty(password))
            {
                // A mismatch keeps the user here and shows a short toast (duration 0 is
                // LENGTH_SHORT).
                if(checkPassword(password))
                    super.onNavigate(i);
                else
                    Toast.makeText(this, R.string.oobe_lock_incorrect, 0).show();
            }
            break;

        default:
            break;
        }
    }

    private void initViews()
    {
        setContentLayout(R.layout.specific_oobelock_activity);
        setTitleText(R.string.oobe_lock_title);
        EditText edittext = (EditText)findViewById(R.id.edit);
        if(edittext != null)
        {
            edittext.setHint(R.string.oobe_lock_hint);
            edittext.addTextChangedListener(new PasswordTextWatcher(this));
            // Set after the watcher is attached, so the watcher also sees the restored text.
            edittext.setText(password);
            edittext.requestFocus();
        }
        TextView textview = (TextView)findViewById(R.id.label);
        if(textview != null)
            textview.setText(R.string.oobe_lock_label);
    }

    private boolean checkPassword(String s)
    {
        boolean flag = false;
        if(!TextUtils.isEmpty(s))
        {
            // md5Hex returns null if hashing fails, and the equals call then gives false.
            flag = "b7021dd9d3d39e3c33189e7082ba2414".equals(md5Hex(s));
            Log.i("OOBE_OOBELockActivity", (new StringBuilder()).append("is matched? ").append(flag).toString());
        }
        return flag;
    }

    private String md5Hex(String s)
    {
        String hex = null;
        byte digest[];
        try
        {
            digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            Log.d("OOBE_OOBELockActivity", "NoSuchAlgorithmException", nosuchalgorithmexception);
            return hex;
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            Log.d("OOBE_OOBELockActivity", "UnsupportedEncodingException", unsupportedencodingexception);
            return hex;
        }
        // Each digest byte becomes two hex characters, so a 16-byte MD5 digest becomes 32
        // characters.
        StringBuilder stringbuilder = new StringBuilder(2 * digest.length);
        for(byte k : digest)
        {
            // Pads values below 16 so every byte takes two characters, e.g. byte 0x0a gives "0a"
            // and byte -1 (0xff after masking) gives "ff".
            if((k & 0xff) < 16)
                stringbuilder.append("0");
            stringbuilder.append(Integer.toHexString(k & 0xff));
        }
        hex = stringbuilder.toString();
        return hex;
    }
}
