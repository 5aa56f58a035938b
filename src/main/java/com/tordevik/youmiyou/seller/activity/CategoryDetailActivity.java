/*
 * Builds one tab and one ShelfFragment for each sub-category of the category passed in the intent,
 * and swaps the shown fragment when a tab is tapped. Each fragment gets the category status, the
 * category id and its sub-category id as arguments. Tabs and fragments are added in the same loop,
 * so index i in one list matches index i in the other. The first tab is selected on start if there
 * is at least one.
 */
package com.tordevik.youmiyou.seller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouSetting.CategoryStatus;
import com.tordevik.youmiyou.seller.base.BaseFragmentActivity;
import com.tordevik.youmiyou.seller.fragment.ShelfFragment;
import com.tordevik.youmiyou.seller.model.CategoryItemModel;
import com.tordevik.youmiyou.seller.model.SubCategoryModel;
import com.tordevik.youmiyou.seller.view.CategoryItemView;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of a goods list: a tab per sub-category, each showing its own ShelfFragment.
 * Extras: "title" (CategoryStatus) and "sub_category" (CategoryItemModel).
 */
public class CategoryDetailActivity extends BaseFragmentActivity {

	private HeaderView mHeaderView;
	private LinearLayout mTabLayout;
	private CategoryStatus mCategoryStatus;
	private CategoryItemModel mCategory;
	private List<ShelfFragment> mFragments = new ArrayList<ShelfFragment>();
	private List<CategoryItemView> mTabs = new ArrayList<CategoryItemView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_detail);
		mCategoryStatus = (CategoryStatus) getIntent().getSerializableExtra("title");
		// mCategory is read straight away for the title and the tab list, so the caller must pass
		// it.
		mCategory = (CategoryItemModel) getIntent().getSerializableExtra("sub_category");

		mHeaderView = (HeaderView) findViewById(R.id.hv_category_detail);
		mHeaderView.setStyle(HeaderView.Style.BACK);
		mHeaderView.setTitle(mCategory.getName());
		mTabLayout = (LinearLayout) findViewById(R.id.ll_category_detail_tabs);

		for (SubCategoryModel sub : mCategory.getSubCategories()) {
			// ShelfFragment reads both ids with getString.
			ShelfFragment fragment = new ShelfFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(ShelfFragment.CATEGORYSTATUS, mCategoryStatus);
			bundle.putString(ShelfFragment.CATEGORYID, String.valueOf(mCategory.getId()));
			bundle.putString(ShelfFragment.SUBCATEGORYID, String.valueOf(sub.getId()));
			fragment.setArguments(bundle);
			mFragments.add(fragment);

			// Taken before the add, so it equals this tab's position in both mTabs and mFragments.
			final int index = mTabs.size();
			CategoryItemView tab = new CategoryItemView(this);
			tab.setCategoryName(sub.getName());
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSubCategory(index);
				}
			});
			mTabs.add(tab);
			mTabLayout.addView(tab);
		}
		// A category with no sub-categories shows no fragment.
		if (mFragments.size() > 0) {
			showSubCategory(0);
		}
	}

	/**
	 * Highlights only the tab at index, then puts the fragment at the same index into the
	 * container; the fragment objects are kept in mFragments and reused when the user switches
	 * back.
	 */
	private void showSubCategory(int index) {
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setStyle(i == index);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_category_detail_fragment, mFragments.get(index)).commit();
	}
}
