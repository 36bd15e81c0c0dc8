/*
 * Runs runtime permission requests for a fragment. Ordinary permissions go through the system
 * prompt; the write-settings permission goes through its own settings screen. requestPermission
 * records the callback and the permission in fields that the dialog, the settings steps and the
 * result handlers all read later. The host must forward its onRequestPermissionsResult here, and
 * resumeAfterSettings handles the return from a settings screen. Each path ends either in the
 * callback or in an explanation dialog. Because currentPermission is static, it is shared by all
 * instances, and only the latest request is tracked.
 */
package com.dalnoVio.RingtoneNew2019.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.dalnoVio.RingtoneNew2019.R;

public class PermissionHelper {

    /**
     * Holds the permission of the request in progress. A new request from any instance replaces it
     * for every pending step.
     */
    public static String currentPermission;
    public static String contactsPermission = "android.permission.WRITE_CONTACTS";
    public static String writeSettingsAction = "android.settings.action.MANAGE_WRITE_SETTINGS";
    public static String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

    Fragment fragment;
    AlertDialog.Builder dialogBuilder;
    PermissionCallback callback;
    // Set while the user is sent to a system settings screen
    boolean awaitingSettings = false;
    String message;

    public PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * If the permission is already granted, the callback fires at once. Write settings cannot be
     * asked for through the system prompt, so it goes to the explanation dialog first. Any other
     * permission goes straight to the system prompt.
     */
    public void requestPermission(final int requestCode, String permission, PermissionCallback cb) {
        callback = cb;
        currentPermission = permission;
        if (hasPermission(currentPermission)) {
            callback.onPermissionResult(new String[]{currentPermission}, requestCode);
        } else if (currentPermission.equals(writeSettingsAction)) {
            showRationaleDialog(requestCode, true);
        } else {
            requestPermissionNow(currentPermission, requestCode);
        }
    }

    public boolean hasPermission(String permission) {
        // Before Android 6.0 permissions are granted at install time, so every check passes, even
        // for null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // The write-settings action string is treated as a permission and checked with
        // Settings.System.canWrite.
        if (permission != null && permission.equals(writeSettingsAction)) {
            return Settings.System.canWrite(fragment.getContext());
        }
        // A null permission counts as not granted.
        return permission != null &&
                ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionNow(String permission, int requestCode) {
        fragment.requestPermissions(new String[] {permission}, requestCode);
    }

    /**
     * When direct is true, the system prompt is shown again. When it is false, the user goes to
     * the app's details screen to turn the permission on by hand, and the flag makes
     * resumeAfterSettings check the permission on return.
     */
    public void requestPermissionWithRationale(String permission, int requestCode, boolean direct) {
        if (direct) {
            fragment.requestPermissions(new String[] {permission}, requestCode);
        } else {
            awaitingSettings = true;
            openAppDetails(requestCode, permission);
        }
    }

    public void openWriteSettings(final int requestCode) {
        Intent settings = new Intent(writeSettingsAction);
        settings.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
        if (settings.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(settings, requestCode);
        }
    }

    public void onRequestPermissionsResult(final int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only a single granted result reaches the callback. A denial shows the explanation
        // dialog. An empty result, from an interrupted request, does nothing.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) callback.onPermissionResult(permissions, requestCode);
        } else if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // The value is true while the system can still show its prompt, so Yes asks again
            // directly. After "don't ask again" it is false, so Yes opens the app details screen
            // instead.
            boolean rationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permissions[0]);
            showRationaleDialog(requestCode, rationale);
        }
    }

    public void resumeAfterSettings(final int requestCode) {
        // This runs only after this helper sent the user to settings. The flag is cleared so that
        // a later resume does nothing.
        if (awaitingSettings) {
            if (hasPermission(currentPermission)) {
                callback.onPermissionResult(new String[] {currentPermission}, requestCode);
            } else {
                showRationaleDialog(requestCode, false);
            }
            awaitingSettings = false;
        }
    }

    public void showRationaleDialog(final int requestCode, final boolean directRequest) {
        // Any other permission leaves message as it was from the previous dialog, or null the
        // first time.
        if (currentPermission.equals(writeSettingsAction)) {
            message = fragment.getString(R.string.permissonset);
        } else if (currentPermission.equals(contactsPermission)) {
            message = fragment.getString(R.string.permissoncontact);
        } else if (currentPermission.equals(writeStoragePermission)) {
            message = fragment.getString(R.string.permissonsave);
        }

        // The builder is reused, so each call overwrites its buttons, title and message before a
        // new dialog is created.
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(fragment.getContext());
        }

        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        // No only dismisses the dialog; the callback is not called for a refusal.
        dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (currentPermission.equals(writeSettingsAction)) {
                    // Set before leaving so that resumeAfterSettings rechecks canWrite on return.
                    awaitingSettings = true;
                    openWriteSettings(requestCode);
                } else {
                    requestPermissionWithRationale(currentPermission, requestCode, directRequest);
                }
            }
        });
        dialogBuilder.setTitle(R.string.permission);
        dialogBuilder.setMessage(message);
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    void openAppDetails(int requestCode, String permission) {
        // Opens this app's page in the system settings, with requestCode passed on for the
        // activity result.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public interface PermissionCallback {
        void onPermissionResult(String[] permissions, int requestCode);
    }
}
