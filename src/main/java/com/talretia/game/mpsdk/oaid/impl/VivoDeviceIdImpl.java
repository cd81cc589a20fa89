/*
 * Reads the device's OAID from a vendor content provider and reports it through callbacks. Support
 * is decided by a system property. The IGetter form of doGet wraps its caller so the IOAIDGetter
 * query serves both callback interfaces.
 */
package com.talretia.game.mpsdk.oaid.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.oaid.IDeviceId;
import com.talretia.game.mpsdk.oaid.IGetter;
import com.talretia.game.mpsdk.oaid.IOAIDGetter;
import com.talretia.game.mpsdk.oaid.SystemUtils;

import java.util.Objects;

/**
 * vivo oaid获取
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VivoDeviceIdImpl implements IDeviceId {

    private Context context;


    public VivoDeviceIdImpl(Context context) {
        this.context = context;
    }


    @Override
    public boolean supportOAID() {
        // An unset property defaults to "0", so only an explicit "1" counts as supported.
        return SystemUtils.sysProperty("persist.sys.identifierid.supported", "0").equals("1");

    }

    @Override
    public void doGet(@NonNull IOAIDGetter getter) {
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        // The query URI names the OAID directly, with no selection. A null cursor fails at
        // requireNonNull, and the cursor is closed on every path.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            Objects.requireNonNull(cursor).moveToFirst();
            // The column index is not checked here; any exception from this read goes to
            // onOAIDGetError through the catch below.
            String oaid = cursor.getString(cursor.getColumnIndex("value"));
            if (oaid != null && oaid.length() > 0)
                getter.onOAIDGetComplete(oaid);
            else {
                // Thrown so that an empty value shares the error path with failed queries.
                throw new RuntimeException("OAID query failed");
            }

        } catch (Exception e) {
            getter.onOAIDGetError(e);
        }

    }

    @Override
    public void doGet(@NonNull IGetter getter) {
        // Forwards each result or error to the IGetter one-to-one.
        doGet(new IOAIDGetter() {
            /**
             * OAID获取完成
             *
             * @param deviceId OAID
             */
            @Override
            public void onOAIDGetComplete(@NonNull String deviceId) {
                getter.onDeviceIdGetComplete(deviceId);
            }

            /**
             * OAID获取错误
             *
             * @param error Error
             */
            @Override
            public void onOAIDGetError(@NonNull Exception error) {
                getter.onDeviceIdGetError(error);
            }
        });
    }
}
