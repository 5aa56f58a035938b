/*
 * Fragment with one button that ends the host activity when tapped.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tordevik.youmiyou.seller.R;

/**
 * Shown after a new good was added. Its button finishes the host activity.
 */
public class UploadSuccessFragment extends Fragment {

	private Button mSubmitBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the inflater does not apply the root view's layout
		// parameters from the XML.
		View view = inflater.inflate(R.layout.fragment_upload_success, null);
		mSubmitBtn = (Button) view.findViewById(R.id.bt_upload_success_submit);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
}
