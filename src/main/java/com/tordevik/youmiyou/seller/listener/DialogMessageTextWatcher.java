/*
 * Validates the message field of the delivery-time dialog on each edit and keeps its two warning
 * labels consistent. When the message exceeds 30 characters, the message warning is shown and the
 * time warning hidden. Otherwise the message warning is hidden and the time field is checked
 * again, so the time warning reappears once the message is short enough. It writes the same
 * warningTimeHint as DialogTimeTextWatcher.
 */
package com.tordevik.youmiyou.seller.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tordevik.youmiyou.seller.dialog.SettingDeliveryTimeDialog;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;

public class DialogMessageTextWatcher implements TextWatcher {

    private SettingDeliveryTimeDialog mDialog;

    public DialogMessageTextWatcher(SettingDeliveryTimeDialog dialog) {
        this.mDialog = dialog;
    }

    /**
     * Both onTextChanged and afterTextChanged run messageChange, so each edit is evaluated twice
     * with the same result.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        messageChange();
    }

    private void messageChange() {
        String text = mDialog.edtMessage.getText() + "";
        if (CheckUtil.checkNotNull(text)) {
            int count = text.length();
            if (count > 30) {
                // The hint is formatted with the excess, e.g. 35 characters gives 35 - 30 = 5.
                mDialog.warningMsgHint.setText(StringUtil.format(mDialog.moreThanWordHint, count - 30));
                mDialog.warningMsgHint.setVisibility(View.VISIBLE);
                mDialog.warningTimeHint.setVisibility(View.GONE);
            } else {
                mDialog.warningMsgHint.setVisibility(View.GONE);
                textChangeTime();
            }
        } else {
            mDialog.warningMsgHint.setVisibility(View.GONE);
            textChangeTime();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        messageChange();
    }

    private void textChangeTime() {
        String time = mDialog.edtTime.getText() + "";
        if (CheckUtil.checkNotNull(time)) {
            // Relies on the time field holding only digits; any other text, or a number beyond int
            // range, makes Integer.parseInt throw NumberFormatException.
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
