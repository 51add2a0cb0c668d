/*
 * Checks the runtime storage permission and, if it is missing, asks the user for it. The result
 * reaches the activity's permission callback under the given code.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionRequest {

    private static String[] PERMISSAO_LEITURA = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static String[] PERMISSAO_ESCRITA = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true when write permission is already held or the API level is below 23, where it is
     * granted at install time. Otherwise it starts the request and returns false.
     */
    public static boolean verifyPermissaoEscrita(Activity activity, int code) {
        // Check if we have write permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity, PERMISSAO_ESCRITA, code);
                return false;
            }
        }
        return true;
    }

    /**
     * Same contract as verifyPermissaoEscrita, for read permission.
     */
    public static boolean verifyPermissaoLeitura(Activity activity, int code) {
        // Check if we have read permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            System.out.println("PermissionRequest.verifyPermissaoLeitura "+permission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity, PERMISSAO_LEITURA, code);
                return false;
            }
        }
        return true;
    }
}
