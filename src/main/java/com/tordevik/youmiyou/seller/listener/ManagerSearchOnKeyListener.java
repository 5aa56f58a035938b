/*
 * Key listener that runs the goods search of a ManageGoodsFragment when Enter is pressed.
 */
package com.tordevik.youmiyou.seller.listener;

import android.view.KeyEvent;
import android.view.View;

import com.tordevik.youmiyou.seller.fragment.ManageGoodsFragment;

public class ManagerSearchOnKeyListener implements View.OnKeyListener {

    private ManageGoodsFragment mFragment;

    public ManagerSearchOnKeyListener(ManageGoodsFragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter on key-down only, so one press searches once.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() < KeyEvent.ACTION_UP)) {
            mFragment.ToSearch();
        }
        // Returning false lets the view handle the key as well, so Enter still reaches the input
        // field.
        return false;
    }
}
