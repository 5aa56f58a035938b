/*
 * Shows the clear icon of the manage-goods search field while the field has text that
 * CheckUtil.checkNotNull accepts, and hides it otherwise.
 */
package com.tordevik.youmiyou.seller.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tordevik.youmiyou.seller.fragment.ManageGoodsFragment;
import com.tordevik.youmiyou.seller.util.CheckUtil;

public class ManagerGoodsSearchTextWatcher implements TextWatcher {

    private ManageGoodsFragment mFragment;

    public ManagerGoodsSearchTextWatcher(ManageGoodsFragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is read from the fragment's field rather than from the callback arguments and
        // is turned into a String by concatenation; afterTextChanged repeats the same check.
        String searchText = mFragment.edtSearchText.getText() + "";
        if (CheckUtil.checkNotNull(searchText)) {
            mFragment.clearIcon.setVisibility(View.VISIBLE);
        } else {
            mFragment.clearIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String searchText = mFragment.edtSearchText.getText() + "";
        if (CheckUtil.checkNotNull(searchText)) {
            mFragment.clearIcon.setVisibility(View.VISIBLE);
        } else {
            mFragment.clearIcon.setVisibility(View.GONE);
        }
    }
}
