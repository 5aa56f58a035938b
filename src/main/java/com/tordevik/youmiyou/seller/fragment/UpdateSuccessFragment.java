/*
 * Shows a success screen with a confirm button. When the ISUPDATE argument is true, the tip text
 * is replaced with another string resource. The button sets result code RESULTCODE on the host
 * activity and finishes it.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;

@SuppressLint("NewApi")
public class UpdateSuccessFragment extends Fragment implements
		View.OnClickListener {
	private Button mSubmitBtn;
	private boolean mIsUpdate=false;
	public static final int RESULTCODE=1;
	public static final String ISUPDATE="isupdate";
	private TextView mTipsView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update_success, null);
		mSubmitBtn = (Button) view.findViewById(R.id.bt_update_success_submit);
		mSubmitBtn.setOnClickListener(this);
		// Without arguments, mIsUpdate stays false and the default tip text is kept.
		if(getArguments()!=null){
			mIsUpdate=getArguments().getBoolean(ISUPDATE);
		}
		
		if(mIsUpdate){//如果是跳转上架商品
			mTipsView=(TextView) view.findViewById(R.id.tv_update_success_tips);
			mTipsView.setText(getResources().getText(R.string.tosale_success));
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// The result is set before finish, so the starting activity receives RESULTCODE.
		if(v.getId()==R.id.bt_update_success_submit){
			getActivity().setResult(RESULTCODE);
			getActivity().finish();
		}
	}

}
