/*
 * Binds each ViewBean to a menu-style row, setting two title texts, the row background and an icon
 * image from the bean.
 */
package com.elvitia.machine.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elvitia.machine.R;
import com.elvitia.machine.bean.ViewBean;

import java.util.List;

public class ItemAdapter extends BaseQuickAdapter<ViewBean, BaseViewHolder> {

    public ItemAdapter(int layoutResId, List<ViewBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ViewBean data) {
        baseViewHolder.setText(R.id.title_tv,data.getTitle());
        baseViewHolder.setText(R.id.etitle_tv,data.geteTitle());
        // getBgColor and getBgIv are passed where resource ids are expected, so beans must hold
        // resource references, not raw ARGB colour values.
        baseViewHolder.setBackgroundResource(R.id.item_view,data.getBgColor());
        baseViewHolder.setImageResource(R.id.imageView,data.getBgIv());
    }
}
