/*
 * Checks the length of the refusal reason typed in RefusedReasonActivity. When it exceeds 30
 * characters, a warning shows the number of surplus characters; otherwise the warning is hidden.
 * onTextChanged and afterTextChanged both call messageChange, so each edit is checked twice.
 */
package com.tordevik.youmiyou.seller.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tordevik.youmiyou.seller.activity.RefusedReasonActivity;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;

public class RefusedReasonTextWatcher implements TextWatcher {

    private RefusedReasonActivity mActivity;

    public RefusedReasonTextWatcher(RefusedReasonActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        messageChange();
    }

    private void messageChange() {
        String text = mActivity.edtReason.getText() + "";
        if (CheckUtil.checkNotNull(text)) {
            int count = text.length();
            if (count > 30) {
                // The argument is the excess length, e.g. a 42-character reason gives 42 - 30 =
                // 12; exactly 30 keeps the warning hidden.
                mActivity.warningReasonHint.setText(StringUtil.format(mActivity.moreThanWordHint, count - 30));
                mActivity.warningReasonHint.setVisibility(View.VISIBLE);
            } else {
                mActivity.warningReasonHint.setVisibility(View.GONE);
            }
        } else {
            mActivity.warningReasonHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        messageChange();
    }

}
