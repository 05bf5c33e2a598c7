/*
 * Walks the permissions in needPermissions one index at a time, explaining each missing one in a
 * CommomDialog before asking the system for it. checkPer tests the permission at
 * currentPermissionIndex; confirming the dialog calls checkPermissions, which requests the missing
 * ones. The host activity must forward onRequestPermissionsResult and onActivityResult here, since
 * both feed the loop. Denials either re-show the explanation or, when the system will no longer
 * ask, offer the app settings screen, and returning from it restarts at index 0. Once every index
 * passes, KYPlatform.callback(141, "") is fired. All state, including the activity, index and
 * dialog, is static and shared across calls.
 */
package com.fenrelia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

public class PermissionUtil {
    public static final int MY_PERMISSIONS_EXTERNAL = 160;
    static Activity _activity;
    private static IPermissionCallback _callback;
    /**
     * This request code is matched in onRequestPermissionsResult; other codes are ignored there.
     */
    private static int REQUEST_CODE_PERMISSION = 8090;
    private static Boolean _isChecking = false;
    @SuppressLint("InlinedApi")
    private static String[] needPermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
    };
    static CommomDialog dialog;
    static String tipsTitle = "提醒";
    static String tipsTitles1 = "許可權要求：";
    static String tipsTitles2 = "為了更好的遊戲體驗，請您開啟以下許可權：";
    static String tipsBtnName = "確認";
    /**
     * Entries are parallel to needPermissions: index i explains permission i, e.g. index 2 is the
     * phone-state text.
     */
    private static String[] tipsForPermission = {
            "啟動讀寫文件權限： 遊戲內容更新，需要該權限來啟動讀取更新資源。",
            "啟動讀寫文件權限： 遊戲內容更新，需要該權限來啟動讀取更新資源。",
            "啟動手機權限： 遊戲內可獲取手機狀態，需要該權限來辨識唯一標識綁定玩家賬號.",
    };


    /**
     * currentPermissionIndex must be below needPermissions.length here. A granted permission
     * advances immediately; a missing one waits for the dialog.
     */
    public static void checkPer(Activity activity) {
        _activity = activity;
        String per = needPermissions[currentPermissionIndex];
        if(!checkPermission(_activity,per)){
            showPermissionDialog(new String[]{per});
        }
        else {
            nextPermission();
        }
    }

    /**
     * Code 160 is the one AskForPermission uses to open the settings screen, so returning from
     * there rechecks every permission from index 0.
     */
    public static void onActivityResult(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == MY_PERMISSIONS_EXTERNAL) {
                currentPermissionIndex = 0;
                checkPer(_activity);
            }
        }
    }

    public static void checkPermissions(String[] permission, Activity activity) {
        if (_isChecking)
            return;

        _activity = activity;
        // A HashSet collapses duplicates and loses order. If nothing is missing, no request is
        // made and the index is not advanced.
        Set<String> permissions = filterPermission(permission);
        if (permissions.size() > 0) {
            startRequestPermissions(permissions);
        }
    }
    @TargetApi(23)
    private static void startRequestPermissions(Set<String> permissions) {
        _activity.requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_PERMISSION);
    }

    @TargetApi(23)
    private static Set<String> filterPermission(String[] permission) {
        Set<String> newList = new HashSet<String>();
        for (String per : permission) {
            if (!checkPermission(_activity,per)) {
                newList.add(per);
            }
        }
        return newList;
    }

    @TargetApi(23)
    public static Boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(23)
     public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array is skipped entirely, so no dialog or callback follows.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults != null && grantResults.length > 0) {
            Set<String> newList = new HashSet<String>();
            Boolean shouldShowConfigPanel = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    String per = permissions[i];
                    // Android returns false for the rationale once a permission can no longer be
                    // requested, so any such denial switches the flow to the settings dialog.
                    Boolean should = !_activity.shouldShowRequestPermissionRationale(per);
                    shouldShowConfigPanel |= should;
                    newList.add(per);
                }
            }
            OnCallBack(newList.toArray(new String[newList.size()]), shouldShowConfigPanel);
        }
    }

    static public int currentPermissionIndex =0;
    private static void showPermissionDialog(final String[] pers) {
        // The tip is chosen by the current index when the method is called, not by the permissions
        // passed in.
        final String tips = tipsForPermission[currentPermissionIndex];
        Utils.runOnMain(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
                // Only one explanation dialog is kept; a previous one is dismissed before
                // replacing it.
                if( dialog!= null){
                    dialog.dismiss();
                }
                dialog = new CommomDialog(_activity);
                dialog.setListener(new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog paramDialog, boolean confirm) {
                        checkPermissions(pers, _activity);
                        paramDialog.dismiss();
                    }
                });
                dialog.setContent(tips);
                dialog.setTitle(tipsTitle);
                dialog.setTitleS1(tipsTitles1);
                dialog.setTitleS2(tipsTitles2);
                dialog.setPositiveButton(tipsBtnName );
                dialog.show();
                return false;
            }
        });
    }

    private static void nextPermission() {
        currentPermissionIndex ++;
        // For example, passing index 2 makes it 3, which equals the array length, so the
        // completion callback fires instead of another check.
        if( currentPermissionIndex == needPermissions.length){
            KYPlatform.callback(141 , "");
        }
        else {
            Utils.runOnMain(new Handler.Callback(){
                @Override
                public boolean handleMessage(Message msg) {
                    checkPer(_activity);
                    return false;
                }
            });
        }
    }

    public static void OnCallBack(String[] newList, Boolean crossAskPer) {
        if(crossAskPer){
            // Permission permanently denied: offer to open the app settings or leave the game
            Utils.runOnMain(new Handler.Callback(){
                @Override
                public boolean handleMessage(Message msg) {
                    String title = "請按下[設置]前往設定。為了良好的遊戲體驗，您需要完成設置才能繼續進行遊戲。";
                    CommomDialog normalDialog = new CommomDialog(_activity, title, new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                // Opening the settings screen sends its result to the activity,
                                // which must pass it to onActivityResult to resume.
                                AskForPermission(MY_PERMISSIONS_EXTERNAL);
                                dialog.dismiss();
                            } else {
                                // Leaving the game finishes the activity and then ends the
                                // process.
                                _activity.finish();
                                System.exit(0);
                            }
                        }
                    }).setTitle(tipsTitle).setTitleS1("設置權限:").setTitleS2("抱歉，您尚未授予遊戲所需必要權限，").setPositiveButton("設置").setNegativeButton("離開遊戲");
                    normalDialog.show();
                    return false;
                }
            });
        }
        else{
            // With no denials the loop moves to the next index; otherwise the same explanation is
            // shown again.
            if(newList.length>0) {
                showPermissionDialog(newList);
            } else{
                nextPermission();
            }
        }
    }

    static void AskForPermission(int code) {
        // The index is reset here, and onActivityResult resets it again on return.
        currentPermissionIndex = 0;
        Toast.makeText(_activity,"請在設置中打開權限後繼續",Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",_activity.getPackageName(), null);
        intent.setData(uri);
        _activity.startActivityForResult(intent,code);
    }

        interface IPermissionCallback {
        void OnCallBack(String[] newList, Boolean crossAskPer);
    }
}
