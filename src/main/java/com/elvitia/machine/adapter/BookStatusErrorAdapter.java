/*
 * Binds each DataItem to a status-error row: name and code go to two text views, and the status
 * code becomes a getHint label. The label is always drawn in green, whatever the code.
 */
package com.elvitia.machine.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elvitia.machine.R;
import com.elvitia.machine.bean.DataItem;

import java.util.Collection;
import java.util.List;

/**图书状态异常
 */
public class BookStatusErrorAdapter extends BaseQuickAdapter<DataItem, BaseViewHolder> {
    private String pageAction;
    public BookStatusErrorAdapter(int layoutResId, List<DataItem> data, String pageAction) {
        super(layoutResId, data);
        this.pageAction = pageAction;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DataItem data) {
        baseViewHolder.setText(R.id.tvColumNo,data.getName());
        baseViewHolder.setText(R.id.tvColumAddress,data.getCode());
        TextView statusTv = baseViewHolder.getView(R.id.tvColumDistance);
        // The status must be non-null, since getHint switches on it and a switch on a null String
        // throws NullPointerException.
        statusTv.setText(getHint(data.getStatus()));
        statusTv.setTextColor(Color.parseColor("#14A14D"));
    }

    @Override
    public void setList(Collection<? extends DataItem> list) {
        super.setList(list);
    }

    /**
     * Uses the same table as the borrow page in BookAdapter: "00" to "05" have labels, and any
     * other code, for example "09", returns "状态为空".
     */
    private String getHint(String data){
        switch (data) {
            case "00":
                return "借书完成";
            case "01":
                return "已借";
            case "02":
                return "在馆可借";
            case "03":
                return "不可流通";
            case "04":
                return "预约";
            case "05":
                return "预借";
        }
        return "状态为空";
    }
}
