/*
 * Collects the distinct MVNO operator names that the APN provider lists for the SIM in one slot,
 * and reads or writes the user's chosen operator in Settings.System. The constructor resolves the
 * slot's phone type, then loads names matching the SIM's MCC/MNC into the list itself; an empty
 * list means no choice is needed. Multi-SIM mode, phone type and slot decide which APN provider
 * and which settings key are used. The getter, the setter and needsOperatorSelection therefore all
 * use the same key for a given instance.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.PhoneCapabilities;
import com.htc.android.htcsetupwizard.Util;

import java.util.ArrayList;

public class MvnoOperatorList extends ArrayList{
    private static final String TAG = "OOBE_OperatorList";
    private static final String MVNO_OPERATOR_KEY = "mvno_operator";
    private static final String DUAL_SIM_GSM_MVNO_OPERATOR_KEY = "sub_mvno_operator";
    private static final String DUAL_SIM_CDMA_MVNO_OPERATOR_KEY = "cdma_mvno_operator";

    private boolean multiSim;
    private TelephonyManager telephonyManager;
    private Context context;
    private int phoneType;
    /**
     * Passed to Util.getSubIdForSlot before any telephony call, but used unchanged when choosing
     * the settings key and the APN URI.
     */
    private int subId;

    public MvnoOperatorList(Context context, int subId) {
        this.context = context;
        this.subId = subId;
        telephonyManager = TelephonyManager.from(context);
        multiSim = telephonyManager.isMultiSimEnabled();

        // Phone type has to be known before loading, because it picks the APN provider.
        phoneType = getPhoneType(this.subId);
        loadOperatorNames(this.subId, phoneType);
    }

    /**
     * Returns PHONE_TYPE_NONE when the slot maps to -1; with multiple SIMs that type makes
     * getApnUri fall back to the standard carriers table.
     */
    private int getPhoneType(int subId) {
        int ret = TelephonyManager.PHONE_TYPE_NONE;
        int _subId = Util.getSubIdForSlot(subId);
        if (_subId != -1) {
            ret = telephonyManager.getCurrentPhoneType(_subId);
        }
        return ret;
    }

    /**
     * Single-SIM devices always use mvno_operator. With multiple SIMs, slot 1 GSM uses
     * sub_mvno_operator and any CDMA uses cdma_mvno_operator. Every other case uses
     * sub_mvno_operator when world phone is supported and mvno_operator otherwise; for example,
     * slot 0 GSM without world phone support gives mvno_operator.
     */
    private final String getMvnoOperatorKey(int subId, int phoneType) {
        String key = MVNO_OPERATOR_KEY;
        if (multiSim) {
            if (subId == 1 && phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                key = DUAL_SIM_GSM_MVNO_OPERATOR_KEY;
            } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                key = DUAL_SIM_CDMA_MVNO_OPERATOR_KEY;
            } else if(PhoneCapabilities.worldPhoneSupported) {
                Log.i(TAG, "DeviceDWG case");
                key = DUAL_SIM_GSM_MVNO_OPERATOR_KEY;
            }
        }
        return key;
    }

    /**
     * Single-SIM devices use the standard carriers table. With multiple SIMs, CDMA uses the CDMA
     * carriers provider, GSM in slot 0 the GSM provider, GSM in any other slot the sub GSM
     * provider, and any other type the standard table.
     */
    private final Uri getApnUri(int subId, int phoneType){
        Uri apnUri = Telephony.Carriers.CONTENT_URI;
        if (multiSim) {
            if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                apnUri = com.htc.lib3.carrier.CdmaCarriers.contentUri;
            } else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                if (subId == 0) {
                    apnUri = com.htc.lib3.carrier.GsmCarriers.contentUri;
                } else {
                    apnUri = Uri.parse("content://subgsmapn/carriers");
                }
            }
        }
        return apnUri;
    }

    private void loadOperatorNames(int subId, int phoneType) {
        ArrayList<String> opnamelist;
        // A single-SIM CDMA phone without SIM support has nothing to load, so the list stays
        // empty.
        if (!multiSim && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && !MainActivity.isSimSupported()) {
            Log.i(TAG, "phoneType == TelephonyManager.PHONE_TYPE_CDMA");
            return;
        }

        int _subId = Util.getSubIdForSlot(subId);
        if (_subId == -1) {
            Log.w(TAG, "invalid subid");
            return;
        }
        Cursor cursor = null;
        ContentProviderClient cpc = null;
        String mccMnc = telephonyManager.getSimOperator(_subId);
        Log.i(TAG, "phoneType=" + phoneType + " mccMnc=" + mccMnc);
        // Without an MCC/MNC there is nothing to match rows against, so the list stays empty.
        if (TextUtils.isEmpty(mccMnc)) return;
        Uri apnUri = getApnUri(subId, phoneType);
        String where = "numeric = ?";
        String sortKey = "name ASC";
        // A property value of 1 passes a null sort order, which leaves row order to the provider
        // instead of sorting by name ascending.
        if (SystemProperties.get("ro.apn.mvno.sort_order", "0").equals("1")) {
            sortKey = null;
        }
        try {
            cpc = context.getContentResolver().acquireUnstableContentProviderClient(apnUri);
            // Selects the rows whose numeric column equals the SIM's MCC/MNC.
            cursor = cpc.query(apnUri,
                    new String[] { "_id", "operator" },
                    where, new String[] { mccMnc }, sortKey);

            opnamelist = new ArrayList<String>();
            String opname = "";
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    opname = cursor.getString(cursor.getColumnIndexOrThrow("operator"));

                    boolean add = true;

                    // The linear scan drops repeats and keeps first-seen order; for example,
                    // operators A, B, A, null yield [A, B].
                    for (int i=0;i<opnamelist.size();i++) {
                        if (opname != null && opname.equals(opnamelist.get(i))) {
                            add = false;
                            break;
                        }
                    }

                    if (add && opname != null) {
                        opnamelist.add(opname);
                        Log.i(TAG, "opnamelist.add( " + opname + " )");
                    }

                    cursor.moveToNext();
                }
            }

            Log.i(TAG, "opnamelist.size() is " + opnamelist.size());
            // Names are added only after the whole cursor has been read. An exception partway
            // through, or a null provider client, therefore leaves the list empty.
            addAll(opnamelist);

        } catch (Exception e) {
            Log.w(TAG, "Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cpc != null) {
                cpc.close();
            }
        }
    }

    public boolean hasOperators() {
        return !isEmpty();
    }

    /**
     * Returns false when needCheckSelected is set and a non-empty choice is already stored under
     * this instance's key; otherwise returns true exactly when operator names were found.
     */
    public boolean needsOperatorSelection(boolean needCheckSelected) {
        if (needCheckSelected) {
            String op = Settings.System.getString(context.getContentResolver(), getMvnoOperatorKey(subId, phoneType));
            if (!TextUtils.isEmpty(op)) {
                Log.d(TAG, "op = " + op);
                return false;
            }
        }
        return hasOperators();
    }

    public String getMvnoOperator() {
        return Settings.System.getString(context.getContentResolver(), getMvnoOperatorKey(subId, phoneType));
    }

    /**
     * Writes to the same key that getMvnoOperator and needsOperatorSelection read, so a stored
     * choice suppresses later selection whenever that check is requested.
     */
    public void setMvnoOperator(String operator) {
        String mvnoOperatorKey = getMvnoOperatorKey(subId, phoneType);
        Log.d(TAG, "setMvnoOperator: phoneType=" + phoneType + ", " + mvnoOperatorKey + "=" + operator);
        Settings.System.putString(context.getContentResolver(), mvnoOperatorKey, operator);
    }
}
