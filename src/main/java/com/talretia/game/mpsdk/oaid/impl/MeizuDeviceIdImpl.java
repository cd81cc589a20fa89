/*
 * Reads the device's OAID from a vendor content provider and reports it through callbacks.
 * supportOAID checks whether that provider can be resolved. The IOAIDGetter form of doGet queries
 * it, and the IGetter form wraps its caller so the same query serves both callback interfaces.
 */
package com.talretia.game.mpsdk.oaid.impl;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.oaid.IDeviceId;
import com.talretia.game.mpsdk.oaid.IGetter;
import com.talretia.game.mpsdk.oaid.IOAIDGetter;

import java.util.Objects;

/**
 * 魅族oaid获取
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MeizuDeviceIdImpl implements IDeviceId {
    private Context context;

    public MeizuDeviceIdImpl(Context context) {
        this.context = context;
    }


    @Override
    public boolean supportOAID() {
        try {
            // resolveContentProvider gives null when no provider with this authority is installed;
            // a thrown exception also counts as unsupported.
            ProviderInfo provider = context.getPackageManager().resolveContentProvider("com.meizu.flyme.openidsdk", 0);
            if (provider != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public void doGet(@NonNull IOAIDGetter getter) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        // The "oaid" key goes in as a selection argument with no selection. Try-with-resources
        // closes the cursor, and a null cursor fails at requireNonNull and reaches the error
        // callback.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null)) {
            Objects.requireNonNull(cursor).moveToFirst();
            int columnIndex = cursor.getColumnIndex("value");
            String oaid = null;
            // getColumnIndex gives -1 when there is no "value" column; oaid then stays null and is
            // reported as an error.
            if (columnIndex >= 0) {
                oaid = cursor.getString(columnIndex);
            }
            if (oaid != null && oaid.length() != 0)
                getter.onOAIDGetComplete(oaid);
            else {
                // Thrown so that empty results and query failures all reach the getter through the
                // single catch below.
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
