/*
 * Starts a search on SearchResultActivity when Enter is pressed in the view the listener is
 * attached to.
 */
package com.tordevik.youmiyou.seller.listener;

import android.view.KeyEvent;
import android.view.View;

import com.tordevik.youmiyou.seller.activity.SearchResultActivity;

public class SearchOnKeyListener implements View.OnKeyListener {

    private SearchResultActivity mSearch;

    public SearchOnKeyListener(SearchResultActivity search) {
        this.mSearch = search;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // ACTION_DOWN is 0 and ACTION_UP is 1, so only key-down events pass; returning false
        // leaves the event to the view's own handling.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() < KeyEvent.ACTION_UP)) {
            mSearch.ToSearch();
        }
        return false;
    }
}
