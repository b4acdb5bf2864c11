/*
 * Runs an activation step of setup. Next launches an external phone dialog activity, and the
 * result code it returns, stored in the "ota_result" system setting, decides the message and
 * button text shown. handleOtaResult is the one place that records a result and updates the
 * screen; onResume and configuration changes re-read the stored value and apply it again. Once a
 * result sets otaSuccess, Next advances normally, while the relabeled back button starts an
 * emergency call. When OtaProgressController reports ready, onCreate may finish at once or show a
 * connecting dialog, depending on getOtaRequired.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

public class OtaActivity extends BaseOobeActivity
{

    private int otaResult;
    private boolean otaSuccess;

    public OtaActivity()
    {
        otaSuccess = false;
    }

    public void onCreate(Bundle bundle)
    {
        Log.d("OOBE_OtaActivity", "onCreate");
        super.onCreate(bundle);
        initViews();
        if(OtaProgressController.isOtaReady())
        {
            OtaProgressController.configure(this, new OtaFinishCallback(this));
            // A value of 1 finishes without setting a result, -1 keeps the screen and shows the
            // connecting dialog, and any other value finishes with RESULT_OK.
            switch(OtaProgressController.getOtaRequired())
            {
            case 1:
                Log.w("OOBE_OtaActivity", "should not show OTA");
                finish();
                break;

            case -1: 
                OtaProgressController.showConnectingDialog();
                break;

            default:
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }

    protected void onDestroy()
    {
        if(OtaProgressController.isOtaReady())
            OtaProgressController.dismissProgressDialog();
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration configuration)
    {
        Log.i("OOBE_OtaActivity", "onConfigurationChanged");
        super.onConfigurationChanged(configuration);
        initViews();
        // Re-reads the stored result so the message and Next text match it again after initViews
        // has refreshed the views.
        otaResult = android.provider.Settings.System.getInt(getContentResolver(), "ota_result", 0);
        handleOtaResult(otaResult);
    }

    private void initViews()
    {
        setTitleText(R.string.ota_title_need_ota);
        setBackButtonText(R.string.emergency_dial);
        setBackIconVisible(false);
        refreshButtons();
    }

    public void onResume()
    {
        super.onResume();
        Log.i("OOBE_OtaActivity", "onResume");
        // Defaults to 0 when nothing is stored, which shows the need-activation message with an
        // Activate button.
        otaResult = android.provider.Settings.System.getInt(getContentResolver(), "ota_result", 0);
        handleOtaResult(otaResult);
    }

    @Override
    public void onNavigate(int button)
    {
        switch(button)
        {
        case R.id.back:
            Util.startEmergencyCall(this);
            break;

        case R.id.next:
            // Until a result sets otaSuccess, Next reopens the activation dialog instead of
            // advancing.
            if(otaSuccess)
                super.onNavigate(button);
            else
                launchOtaDialog();
            break;

        default:
            super.onNavigate(button);
            break;
        }
    }

    private void launchOtaDialog()
    {
        Intent intent = new Intent();
        intent.setClassName("com.android.phone", "com.android.phone.HtcOTASPDialogActivity");
        // onActivityResult does not check request code 17; every returned result is handled the
        // same way.
        startActivityForResult(intent, 17);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(data != null)
        {
            // A missing OTAResult extra, or no intent at all, is treated as 26, which shows the
            // failure text but still lets Next advance.
            int result = data.getIntExtra("OTAResult", 26);
            handleOtaResult(result);
        } else
        {
            Log.w("OOBE_OtaActivity", "No intent returned by OtaActivity");
            handleOtaResult(26);
        }
    }

    private void handleOtaResult(int result)
    {
        Log.d("OOBE_OtaActivity", "handleResult = " + result);
        otaResult = result;
        // Every result is persisted, including unrecognized ones, so the last one is re-applied on
        // onResume and on configuration changes.
        android.provider.Settings.System.putInt(getContentResolver(), "ota_result", result);
        if(result == 9)
        {
            // The success message is formatted with the device's line number as its argument.
            String lineNumber = ((TelephonyManager)getSystemService("phone")).getLine1Number();
            int messageId = R.string.ota_description_generic_success;
            if(ProjectConfig.isCustomer13)
                messageId = R.string.ota_description_success;
            setInformationText(getString(messageId, new Object[] {
                lineNumber
            }));
            otaSuccess = true;
            setNextButtonText(R.string.next);
        } else
        if(result == 26)
        {
            setInformationResId(R.string.ota_description_failed);
            // A failure also sets otaSuccess, so Next advances past this step even after a failed
            // activation.
            otaSuccess = true;
            setNextButtonText(R.string.next);
        } else
        if(result == 10)
        {
            // Results 10 and 0 leave otaSuccess unchanged, so Next launches the dialog again; any
            // other value is only logged and leaves the screen as it was.
            setInformationResId(R.string.ota_description_try_again);
            setNextButtonText(R.string.try_again);
        } else
        if(result == 0)
        {
            setInformationResId(R.string.ota_description_need_ota);
            setNextButtonText(R.string.activate);
        } else
        {
            Log.w("OOBE_OtaActivity", "Result = " + result + ", is not correct result");
        }
    }
}
