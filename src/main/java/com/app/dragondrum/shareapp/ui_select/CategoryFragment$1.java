package com.app.dragondrum.shareapp.ui_select;

import android.view.View;

final class CategoryFragment$1 implements View.OnClickListener {
    final CategoryFragment categoryFragment;

    CategoryFragment$1(CategoryFragment categoryfragment){
      categoryFragment =  categoryfragment;
    }

    @Override
    public final void onClick(View view) {
      CategoryFragment.access$4600(categoryFragment, "全部分類");
    }
}
