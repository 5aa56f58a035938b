/*
 * Shows a barcode in an editable field together with a list of goods handed in through the
 * fragment arguments. It lets the seller resubmit the barcode or move on to a sale screen.
 * onCreateView reads the arguments, wires the click listeners and fills the views through initView
 * and refreshItemInfo. Tapping a row or the add layout replaces this fragment with a new
 * SaleGoodsFragment through the hosting GoodsDetailActivity; a row also passes its good's id.
 * Submit hands the edited text to the activity's getGoodInfoByCode, so the host must be a
 * GoodsDetailActivity, because it is cast without a check.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.activity.GoodsDetailActivity;
import com.tordevik.youmiyou.seller.adapter.GoodAdapter;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 条码识别
 * */
@SuppressLint("NewApi")
public class VerifyBarcodeFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys, assigned in the static block below: callers store the goods list as a
     * Serializable under MODELLIST and the barcode string under BARCODE.
     */
    public static final String MODELLIST , BARCODE;

    private LinearLayout mAddLayout;
    private ListView listView;
    private Button mSubmitBtn;
    private EditText mEditText;
    private List<GoodsInfoModel> mGoodList;
    private GoodAdapter mAdapter;
    private String mBarcode;


    static{
    	MODELLIST = "modellist";
    	BARCODE = "barcode";
    }
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_barcode, null);
        listView = (ListView) view.findViewById(R.id.list);
        mAddLayout = (LinearLayout)view.findViewById(R.id.tv_verify_barcode_add_goods);
        mAddLayout.setOnClickListener(this);

        // Arguments must be set before the view is created. A missing list falls back to an empty
        // one, so the adapter and the row clicks still work, just with no rows.
        mGoodList = (List<GoodsInfoModel>) getArguments().getSerializable(MODELLIST);
        if(mGoodList == null){
            mGoodList = new ArrayList<GoodsInfoModel>();
        }
        mBarcode = getArguments().getString(BARCODE);
        mEditText = (EditText)view.findViewById(R.id.ev_verify_barcode_value);
        mSubmitBtn = (Button)view.findViewById(R.id.btn_verify_barcode_submit);
        mSubmitBtn.setOnClickListener(this);
        initView();
        
        // Cast once and captured by the row listener below, so a host that is not a
        // GoodsDetailActivity fails here with a ClassCastException.
        final GoodsDetailActivity activity = (GoodsDetailActivity)getActivity();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mGoodList directly, which lines up because the adapter is
                // built over this same list object.
                GoodsInfoModel goodsInfoModel = mGoodList.get(position);
                Fragment fragment = new SaleGoodsFragment();
                Bundle bundle = new Bundle();
                // The chosen good is identified to SaleGoodsFragment only by its id, under the
                // "good_id" key.
                bundle.putInt("good_id", goodsInfoModel.getId());
                fragment.setArguments(bundle);
                // The row click passes false to switchFragment, while the add layout below passes
                // true.
                activity.switchFragment(fragment , false);
            }
        });
        return view;
    }
     
    private void initView(){
    	mEditText.setText(mBarcode);
    	refreshItemInfo();//该方法将listview显示的内容刷新按照mGoodList
    }
    
    /**
     * The first call builds the adapter over mGoodList, and later calls only notify it. Changes
     * must therefore be made to that same list instance; assigning a new list to mGoodList would
     * not reach the adapter.
     */
    private void refreshItemInfo(){
        if(mAdapter == null){
            mAdapter = new GoodAdapter(getActivity(), mGoodList);
            listView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        GoodsDetailActivity activity = (GoodsDetailActivity)getActivity();
        switch (v.getId()) {
            case R.id.btn_verify_barcode_submit:
                // The text is sent as typed, including an empty string; the fragment does no
                // validation.
                String barcode = mEditText.getText().toString();//输入框中的条码
                activity.getGoodInfoByCode(barcode);//按条码获取商品信息
            break;
            case R.id.tv_verify_barcode_add_goods:
                Fragment fragment = new SaleGoodsFragment();
                activity.switchFragment(fragment , true);
            break;
            default:break;
        }
    }
}
