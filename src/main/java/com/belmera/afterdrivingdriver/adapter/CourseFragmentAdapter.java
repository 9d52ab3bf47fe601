/*
 * Fills a list view with one row per CourseItem: start time, a status label, start and end points,
 * the car's brand, series and model, and a price. getView maps the integer status code to fixed
 * text and shows a fixed label in place of a zero or missing price. Rows are recycled through a
 * ViewHolder stored in each row's tag. The fields courseItem, carInfo, price and status are
 * scratch values rewritten on every getView call.
 */
package com.belmera.afterdrivingdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.model.CourseItem;

import java.util.List;

public class CourseFragmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CourseItem> courseItems;
    private CourseItem courseItem;
    private String carInfo;
    private Double price;
    private int status;

    public CourseFragmentAdapter(Context context, List<CourseItem> courseItems) {
        inflater = LayoutInflater.from(context);
        this.courseItems = courseItems;
    }

    @Override
    public int getCount() {
        if (courseItems != null) {
            return courseItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it matches a row only while the list order stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A fresh row caches its six text views in the ViewHolder; a recycled row reads them back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_course, null);

            viewHolder.tvIndentTime = (TextView)convertView.findViewById(R.id.course_tv_indent_time);
            viewHolder.tvIndentStatus = (TextView)convertView.findViewById(R.id.course_tv_indent_status);
            viewHolder.tvStartLocation = (TextView)convertView.findViewById(R.id.course_tv_start_location);
            viewHolder.tvEndLocation = (TextView)convertView.findViewById(R.id.course_tv_end_location);
            viewHolder.tvVehicleInformation = (TextView)convertView.findViewById(R.id
                    .course_tv_vehicle_information);
            viewHolder.tvConsume = (TextView)convertView.findViewById(R.id.course_tv_consume);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        courseItem = courseItems.get(position);
        viewHolder.tvIndentTime.setText(courseItem.getStartTime());

        // Map the order status code to its display text
        status = courseItem.getStatus();
        // Codes 0 to 11 each set their own text. Any other code matches no case, so the status
        // view keeps its earlier text, which on a recycled row is the previous row's.
        switch (status) {
            case 0:
                viewHolder.tvIndentStatus.setText("订单状态错误");
                break;
            case 1:
                viewHolder.tvIndentStatus.setText("待处理");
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

        viewHolder.tvStartLocation.setText(courseItem.getStartLine());
        viewHolder.tvEndLocation.setText(courseItem.getEndLine());
        // The parts are joined with no separator, so brand A, series B and model C give ABC; a
        // null part appears as the text null.
        carInfo = courseItem.getBrandName() + courseItem.getSeriesName() + courseItem.getModelName();
        viewHolder.tvVehicleInformation.setText(carInfo);

        price = courseItem.getBasePrice();
        // The null test must come first, because price == 0 unboxes the Double and would throw on
        // null. Example: null or 0.0 shows the fixed label, while 150.0 takes the else branch.
        if (price == null || price == 0) {
            viewHolder.tvConsume.setText("免费试驾");
        } else {
            // String.valueOf prints the Double in decimal form, so a whole amount such as 150
            // shows as 150.0.
            viewHolder.tvConsume.setText(String.valueOf(courseItem.getBasePrice()));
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
