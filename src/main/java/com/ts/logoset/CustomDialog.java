/*
 * Wraps an AlertDialog that is shown as soon as it is created and takes a layout resource as its
 * content. It keeps the dialog and its window so callers can look up views in that layout and
 * later dismiss both together.
 */
package com.ts.logoset;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog {

    protected AlertDialog mDlg;
    protected Window mWindow;

    public CustomDialog(int res, Context context) {
        create(res, context);

    }

    public CustomDialog() {

    }

    public AlertDialog create(int res, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        mDlg = builder.create();
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace content set earlier.
        mDlg.show();
        mDlg.setContentView(res);
        mWindow = mDlg.getWindow();
        // Let the dialog take focus and work with the soft keyboard
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDlg;
    }

    public Window getWindow() {

        return mWindow;

    }

    public AlertDialog getDlg() {

        return mDlg;

    }

    public void dismiss() {
        if (mDlg != null) {

            mDlg.dismiss();

            mDlg = null;

            mWindow = null;

        }

    }

    public View findViewById(int res) {
        // Returns null after dismiss or if create never ran.
        View v = null;
        if (mWindow != null) {

            v = mWindow.findViewById(res);

        }
        return v;

    }

}
