/*
 * Binds each DataItem to a list row: name, code and position go to three text views, and the
 * status label and colour depend on the pageAction string. The borrow, return and renew pages
 * share one pattern. Each page has an expected status that shows a short label in black, "00"
 * shows that page's completion text in green, and any other code shows its label in red. The
 * personal-centre page labels codes with getHint4 and draws "01" and "03" in red and everything
 * else in blue.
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
import java.util.Objects;

public class BookAdapter extends BaseQuickAdapter<DataItem, BaseViewHolder> {
    /**
     * Compared by exact string equality in convert; a null value or one matching none of the four
     * pages leaves the status view unwritten.
     */
    private String pageAction;
    public BookAdapter(int layoutResId, List<DataItem> data, String pageAction) {
        super(layoutResId, data);
        this.pageAction = pageAction;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DataItem data) {
        baseViewHolder.setText(R.id.tvColumNo,data.getName());
        baseViewHolder.setText(R.id.tvColumAddress,data.getCode());
        baseViewHolder.setText(R.id.tvColumLL,data.getPosition());

        TextView statusTv = baseViewHolder.getView(R.id.tvColumDistance);
        // On the borrow page "02" shows the short "在馆" in black, not getHint's longer label for
        // the same code.
        if (Objects.equals(pageAction,"我要借书")){
            if (Objects.equals(data.getStatus(),"02")){
                statusTv.setText("在馆");
                statusTv.setTextColor(Color.parseColor("#FF000000"));
            }else if(Objects.equals(data.getStatus(),"00")){
                statusTv.setText(getHint(data.getStatus()));
                statusTv.setTextColor(Color.parseColor("#14A14D"));
            }else {
                // Unknown codes also land here and read "状态为空" in red; a null status throws
                // NullPointerException, because a switch on a null String does.
                statusTv.setText(getHint(data.getStatus()));
                statusTv.setTextColor(Color.parseColor("#F62464"));
            }
        }else if (Objects.equals(pageAction,"我要还书")){
            // The return and renew pages both treat "01" as the expected state, shown as black
            // "在借". Their other branches differ only in using getHint2 or getHint3.
            if (Objects.equals(data.getStatus(),"01")){
                statusTv.setText("在借");
                statusTv.setTextColor(Color.parseColor("#FF000000"));
            }else if(Objects.equals(data.getStatus(),"00")){
                statusTv.setText(getHint2(data.getStatus()));
                statusTv.setTextColor(Color.parseColor("#14A14D"));
            }else {
                statusTv.setText(getHint2(data.getStatus()));
                statusTv.setTextColor(Color.parseColor("#F62464"));
            }
        }else if (Objects.equals(pageAction,"我要续借")){
            if (Objects.equals(data.getStatus(),"01")){
                statusTv.setText("在借");
                statusTv.setTextColor(Color.parseColor("#FF000000"));
            }else if(Objects.equals(data.getStatus(),"00")){
                statusTv.setText(getHint3(data.getStatus()));
                statusTv.setTextColor(Color.parseColor("#14A14D"));
            }else {
                statusTv.setText(getHint3(data.getStatus()));
                statusTv.setTextColor(Color.parseColor("#F62464"));
            }
        }else if (Objects.equals(pageAction,"个人中心")){
            // The label and the colour are chosen separately, so an unknown code such as "07"
            // reads "状态为空" in blue.
            statusTv.setText(getHint4(data.getStatus()));
            if (Objects.equals(data.getStatus(), "01") || Objects.equals(data.getStatus(), "03")){
                statusTv.setTextColor(Color.parseColor("#E90000"));
            }else {
                statusTv.setTextColor(Color.parseColor("#00A0E9"));
            }


        }

    }

    @Override
    public void setList(Collection<? extends DataItem> list) {
        super.setList(list);
    }

    /**
     * Maps "00" to "05" to labels and anything else to "状态为空". getHint2 and getHint3 differ from
     * this only in the "00" completion text.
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
    private String getHint2(String data){
        switch (data) {
            case "00":
                return "还书完成";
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
    private String getHint3(String data){
        switch (data) {
            case "00":
                return "续借完成";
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
    /**
     * Loan records use a shorter table with only "00" to "03", so "04" here yields "状态为空".
     */
    private String getHint4(String data){
        switch (data) {
            case "00":
                return "正常在借";
            case "01":
                return "已超期";
            case "02":
                return "在借图书";
            case "03":
                return "需罚款";
        }
        return "状态为空";
    }
}
