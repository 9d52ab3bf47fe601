/*
 * Fills a list view with one row per MeetEmperorItem: start time, a status label, start and end
 * points, the space-separated car brand, series and model, and a price. getView turns the integer
 * status into fixed text using the same codes as the course list, except that code 1 carries its
 * own label. A zero or missing price shows a fixed label. Rows are recycled through a ViewHolder
 * kept in the tag, and the item, price and status fields are per-call scratch values.
 */
package com.belmera.afterdrivingdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.model.MeetEmperorItem;

import java.util.List;

public class MeetEmperorFragmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MeetEmperorItem> meetEmperorItems;
    private MeetEmperorItem meetEmperorItem;
    /**
     * Rewritten on each getView call; only the row being bound reads it.
     */
    private Double basePrice;
    private int status;

    public MeetEmperorFragmentAdapter(Context context, List<MeetEmperorItem> meetEmperorItems) {
        inflater = LayoutInflater.from(context);
        this.meetEmperorItems = meetEmperorItems;
    }

    @Override
    public int getCount() {
        if (meetEmperorItems != null) {
            return meetEmperorItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the real item so a caller can read a row's data back by position; the position
        // must lie within getCount.
        return meetEmperorItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it identifies a row only while the list order stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A fresh row caches its six text views once; later calls fetch them from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_meet_emperor, null);

            viewHolder.tvIndentTime = (TextView)convertView.findViewById(R.id.meet_emperor_tv_indent_time);
            viewHolder.tvIndentStatus = (TextView)convertView.findViewById(R.id.meet_emperor_tv_indent_status);
            viewHolder.tvStartLocation = (TextView)convertView.findViewById(R.id.meet_emperor_tv_start_location);
            viewHolder.tvEndLocation = (TextView)convertView.findViewById(R.id.meet_emperor_tv_end_location);
            viewHolder.tvVehicleInformation = (TextView)convertView.findViewById(R.id
                    .meet_emperor_tv_vehicle_information);
            viewHolder.tvConsume = (TextView)convertView.findViewById(R.id.meet_emperor_tv_consume);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        meetEmperorItem = meetEmperorItems.get(position);
        viewHolder.tvIndentTime.setText(meetEmperorItem.getStartTime());

        // Map the order status code to its display text
        status = meetEmperorItem.getStatus();
        // Codes 0 to 11 each set their own text. Any other code matches no case and leaves the
        // status view as it was, which on a recycled row is the previous row's text.
        switch (status) {
            case 0:
                viewHolder.tvIndentStatus.setText("订单状态错误");
                break;
            case 1:
                viewHolder.tvIndentStatus.setText("司机邀请");
                break;
            case 2:
                viewHolder.tvIndentStatus.setText("待响应");
                break;
            case 3:
                viewHolder.tvIndentStatus.setText("待支付");
                break;
            case 4:
                viewHolder.tvIndentStatus.setText("待服务");
                break;
            case 5:
                viewHolder.tvIndentStatus.setText("服务中");
                break;
            case 6:
                viewHolder.tvIndentStatus.setText("待用户确认");
                break;
            case 7:
                viewHolder.tvIndentStatus.setText("已取消");
                break;
            case 8:
                viewHolder.tvIndentStatus.setText("已完成");
                break;
            case 9:
                viewHolder.tvIndentStatus.setText("已投诉");
                break;
            case 10:
                viewHolder.tvIndentStatus.setText("待发放");
                break;
            case 11:
                viewHolder.tvIndentStatus.setText("已发放");
                break;
        }

        viewHolder.tvStartLocation.setText(meetEmperorItem.getStartLine());
        viewHolder.tvEndLocation.setText(meetEmperorItem.getEndLine());
        // The parts are joined with single spaces, so brand A, series B and model C give A B C; a
        // null part shows as the text null.
        viewHolder.tvVehicleInformation.setText(meetEmperorItem.getBrandName() + " " + meetEmperorItem
                .getSeriesName() + " " + meetEmperorItem.getModelName());

        basePrice = meetEmperorItem.getBasePrice();
        // The null test runs first, since basePrice == 0 unboxes the Double and would throw on
        // null. Example: null or 0.0 gives the fixed label, while 80.0 shows 80.0.
        if (basePrice == null || basePrice == 0) {
            viewHolder.tvConsume.setText("免费试驾");
        } else {
            viewHolder.tvConsume.setText(String.valueOf(basePrice));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvIndentTime;
        TextView tvIndentStatus;
        TextView tvStartLocation;
        TextView tvEndLocation;
        TextView tvVehicleInformation;
        TextView tvConsume;
    }
}
