/*
 * Pairs a permission name with a description and a refusal type, and turns a list of these objects
 * into the string array the request API takes. PermissionTool.checkPermissions writes the refusal
 * type after checking both the runtime grant and the app-op. requestPermissions then reads it to
 * choose between a system request and a settings dialog. getPermissionStr maps a permission to a
 * shared label, and PermissionRationaleDialog joins those labels into its message.
 */
package com.dw.edu.maths.baselibrary.permission;

import android.Manifest;
import android.content.Context;
import androidx.annotation.NonNull;

import com.dw.edu.maths.R;

import java.util.List;

/**
 * <p>
 * 权限bean
 */

public class PermissionObj {

    //仅运行时权限被拒绝,appops没有拒绝
    public static int REFUSE_TYPE_NEW_PERMISSION = 1;

    //饼干新版本appops拒绝
    public static int REFUSE_TYPE_APPOPS = 2;

    //以上两种情况都有
    public static int REFUSE_TYPE_BOTH = 3;

    /**
     * Never assigned, so it holds 0. That is the value checkPermissions gives a permission that
     * passes both checks, and the value new objects start with.
     */
    public static int REFUSE_DEFAULT;

    /**
     * Holds one of the REFUSE_ constants and keeps it until the next check overwrites it.
     */
    public int refuseType = REFUSE_DEFAULT;

    public String permission;//权限
    /**
     * Shown in the rationale dialog's suffix, where equal descriptions are joined only once.
     */
    public String permissionDescription;//权限描述

    public PermissionObj() {

    }

    public PermissionObj(String permission, String permissionDescription) {
        this.permission = permission;
        this.permissionDescription = permissionDescription;
    }

    public int getRefuseType() {
        return refuseType;
    }

    public void setRefuseType(int refuseType) {
        this.refuseType = refuseType;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermissionDescription() {
        return permissionDescription;
    }

    public void setPermissionDescription(String permissionDescription) {
        this.permissionDescription = permissionDescription;
    }

    public static String[] getPermissions(List<PermissionObj> permissionObjs) {
        // Null or empty input gives null rather than an empty array, and the callback paths pass
        // that on as a null list.
        if (permissionObjs == null || permissionObjs.isEmpty()) {
            return null;
        }

        String[] permissions = new String[permissionObjs.size()];
        for (int i = 0; i < permissionObjs.size(); i++) {
            // Keeps list order, so index i of the array matches element i of the list.
            permissions[i] = permissionObjs.get(i).getPermission();
        }

        return permissions;
    }

    public static String getPermissionStr(@NonNull Context context, String permission) {
        // Permissions in one group share one label: READ_CONTACTS, WRITE_CONTACTS and GET_ACCOUNTS
        // all give the contact label, while fine and coarse location get separate labels. A switch
        // on a null string throws, so permission must not be null.
        switch (permission) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return context.getResources().getString(R.string.permission_calendar);
            case Manifest.permission.CAMERA:
                return context.getResources().getString(R.string.permission_camera);
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return context.getResources().getString(R.string.permission_contact);
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return context.getResources().getString(R.string.permission_location_gps);
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return context.getResources().getString(R.string.permission_location_network);
            case Manifest.permission.RECORD_AUDIO:
                return context.getResources().getString(R.string.permission_audio_record);
            case Manifest.permission.READ_PHONE_STATE:
                return context.getResources().getString(R.string.permission_phone_info);
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                return context.getResources().getString(R.string.permission_phone);
            case Manifest.permission.BODY_SENSORS:
                return context.getResources().getString(R.string.permission_body_sensors);
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                return context.getResources().getString(R.string.permission_sms);
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return context.getResources().getString(R.string.permission_external_storage);
            // An unlisted permission gets null, which the dialog leaves out of its list.
            default:
                return null;
        }
    }
}
