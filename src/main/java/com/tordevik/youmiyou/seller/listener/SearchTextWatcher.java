/*
 * Toggles the clear icon next to the search field of SearchResultActivity: it is visible while the
 * field holds text that CheckUtil.checkNotNull accepts and hidden otherwise.
 */
package com.tordevik.youmiyou.seller.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tordevik.youmiyou.seller.activity.SearchResultActivity;
import com.tordevik.youmiyou.seller.util.CheckUtil;

public class SearchTextWatcher implements TextWatcher {

    private SearchResultActivity mActivity;

    public SearchTextWatcher(SearchResultActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the activity's field instead of the callback's CharSequence; afterTextChanged runs
        // the same check, so the icon ends up matching the final text of each edit.
        String searchText = mActivity.edtSearchText.getText() + "";
        if (CheckUtil.checkNotNull(searchText)) {
            mActivity.clearIcon.setVisibility(View.VISIBLE);
        } else {
            mActivity.clearIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String searchText = mActivity.edtSearchText.getText() + "";
        if (CheckUtil.checkNotNull(searchText)) {
            mActivity.clearIcon.setVisibility(View.VISIBLE);
        } else {
            mActivity.clearIcon.setVisibility(View.GONE);
        }
    }
}
