/*
 * Shows the time warning of the delivery-time dialog whenever the entered value exceeds 60 and
 * hides it otherwise, including when the field is empty. onTextChanged and afterTextChanged apply
 * the same check, and it can show the warning again while DialogMessageTextWatcher has hidden it
 * for an over-long message.
 */
package com.tordevik.youmiyou.seller.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tordevik.youmiyou.seller.dialog.SettingDeliveryTimeDialog;
import com.tordevik.youmiyou.seller.util.CheckUtil;

public class DialogTimeTextWatcher implements TextWatcher {

    private SettingDeliveryTimeDialog mDialog;

    public DialogTimeTextWatcher(SettingDeliveryTimeDialog dialog) {
        this.mDialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textChangeTime();
    }

    private void textChangeTime() {
        String time = mDialog.edtTime.getText() + "";
        if (CheckUtil.checkNotNull(time)) {
            // Non-digit text or a value beyond int range makes parseInt throw
            // NumberFormatException.
            int timeNum = Integer.parseInt(time);
            // The bound is exclusive: 60 keeps the warning hidden and 61 shows it.
            if (timeNum > 60) {
                mDialog.warningTimeHint.setVisibility(View.VISIBLE);
            } else {
                mDialog.warningTimeHint.setVisibility(View.GONE);
            }
        } else {
            mDialog.warningTimeHint.setVisibility(View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        String time = mDialog.edtTime.getText() + "";
        if (CheckUtil.checkNotNull(time)) {
            int timeNum = Integer.parseInt(time);
            if (timeNum > 60) {
                mDialog.warningTimeHint.setVisibility(View.VISIBLE);
            } else {
                mDialog.warningTimeHint.setVisibility(View.GONE);
            }
        } else {
            mDialog.warningTimeHint.setVisibility(View.GONE);
        }
    }
}
