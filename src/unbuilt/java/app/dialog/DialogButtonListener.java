package app.dialog;

import android.content.DialogInterface;

import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.database.AppDatabase;
import com.bralator.photofinish.view.common.DebugActivity;
import com.bralator.photofinish.view.connection.JoinSessionActivity;

import app.ble.BleSyncActivity;

import app.core3.AccessManager;

import app.ui.ViewHelper;

/**
 * Button listener whose action is chosen by type. Only types 19 and 20 act on the dialog; any
 * other value, listed or not, does nothing here.
 */
public final class DialogButtonListener implements android.content.DialogInterface.OnClickListener {
    public final int type;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i){
        switch(this.type){
            case 0 :
                AppDatabase db = MainActivity.database;
                break;
            case 1 :
                AppDatabase db2 = MainActivity.database;
                break;
            case 2 :
                AppDatabase db3 = MainActivity.database;
                break;
            case 9 :
                AccessManager access = AccessManager.INSTANCE;
                break;
            case 15 :
                int defaultValue = ViewHelper.DEFAULT_VALUE;
                break;
            case 19:
                dialogInterface.dismiss();
                break;
            case 20:
                int debugState = DebugActivity.DEFAULT_STATE;
                // Unlike the dismiss() in type 19, cancel() runs the dialog's cancel listener
                // before the dialog closes.
                dialogInterface.cancel();
                break;
            case 21:
                int noValue = BleSyncActivity.NO_VALUE;
                break;
            case 22:
                int requestCode = JoinSessionActivity.REQUEST_CODE;
                break;
            case 23:
                int requestCode2 = JoinSessionActivity.REQUEST_CODE;
                break;
            case 24:
                int requestCode3 = JoinSessionActivity.REQUEST_CODE;
                break;
            default:
        }
    }

    public DialogButtonListener(int type) {
        super();
        this.type = type;
    }
}
