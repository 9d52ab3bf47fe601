/*
 * Lists one row per UserCarVolumeUseItem, showing its validity range, amount, brand and series,
 * and serial number. Each text is built by string concatenation with fixed prefixes. The list view
 * asks getCount for the row total, then getView for each row, and recycled views carry their
 * cached text views in a ViewHolder on the tag.
 */
package com.belmera.afterdrivingdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.model.UserCarVolumeUseItem;

import java.util.List;

public class UserCarVolumeUseFragmentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<UserCarVolumeUseItem> userCarVolumeUseItems;
    /**
     * Holds only the item of the latest getView call.
     */
    private UserCarVolumeUseItem userCarVolumeUseItem;

    public UserCarVolumeUseFragmentAdapter(Context context, List<UserCarVolumeUseItem> userCarVolumeUseItems) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.userCarVolumeUseItems = userCarVolumeUseItems;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        if (userCarVolumeUseItems != null) {
            return userCarVolumeUseItems.size();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflation and the four lookups happen only for new rows; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_user_car_volume_use, null);

            viewHolder.tvValidity = (TextView)convertView.findViewById(R.id.adapter_user_car_volume_use_tv_validity);
            viewHolder.tvMoney = (TextView)convertView.findViewById(R.id.adapter_user_car_volume_use_tv_money);
            viewHolder.tvCarType = (TextView)convertView.findViewById(R.id.adapter_user_car_volume_use_tv_car_type);
            viewHolder.tvSerialNumber = (TextView)convertView.findViewById(R.id
                    .adapter_user_car_volume_use_tv_serial_number);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        userCarVolumeUseItem = userCarVolumeUseItems.get(position);

        // The start and end values are joined around a fixed separator, giving "s 至 e" for start s
        // and end e.
        viewHolder.tvValidity.setText(userCarVolumeUseItem.getExpireStartDate() + " 至 " +
                userCarVolumeUseItem.getExpireEndDate());
        // The empty-string append converts the amount to text, so an int amount is not taken as a
        // resource id by setText.
        viewHolder.tvMoney.setText(userCarVolumeUseItem.getMoney() + "");
        viewHolder.tvCarType.setText("车型：" + userCarVolumeUseItem.getBrandName() + " " +
                userCarVolumeUseItem.getSerialName());
        // The serial number follows a fixed prefix; a null value appears as the text null.
        viewHolder.tvSerialNumber.setText("序列号：" + userCarVolumeUseItem.getSerialNumber());

        return convertView;
    }

    static class ViewHolder {
        TextView tvValidity;
        TextView tvMoney;
        TextView tvCarType;
        TextView tvSerialNumber;
    }
}
