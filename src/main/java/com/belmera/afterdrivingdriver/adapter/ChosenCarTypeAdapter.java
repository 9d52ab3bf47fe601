/*
 * Shows a flat list of car series, each row holding an image loaded by Picasso from the series url
 * and the series name. The list view calls getCount, then getView for each position, and row views
 * are reused through a ViewHolder stored in the view's tag.
 */
package com.belmera.afterdrivingdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.model.ChosenCarTypeItem;
import com.belmera.afterdrivingdriver.utils.StringUtils;

import java.util.List;

public class ChosenCarTypeAdapter extends BaseAdapter {
    private Context context;
    private List<ChosenCarTypeItem> chosenCarTypeItems;
    private LayoutInflater inflater;
    /**
     * Holds only the item bound by the latest getView call.
     */
    private ChosenCarTypeItem chosenCarTypeItem;

    public ChosenCarTypeAdapter(Context context, List<ChosenCarTypeItem> chosenCarTypeItems) {
        this.context = context;
        this.chosenCarTypeItems = chosenCarTypeItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        if (chosenCarTypeItems != null) {
            return chosenCarTypeItems.size();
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

        // The child views are found once per inflated row and reached through the tag afterwards.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_chosen_car_type, null);

            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.adapter_chosen_car_type_imageView);
            viewHolder.textView = (TextView)convertView.findViewById(R.id.adapter_chosen_car_type_textView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        chosenCarTypeItem = chosenCarTypeItems.get(position);

        if (chosenCarTypeItem != null) {
            // The load is skipped when StringUtils.isEmpty flags the url, leaving a recycled row's
            // image as it was; the name is set either way.
            if (!StringUtils.isEmpty(chosenCarTypeItem.getSerialUrl())) {
                Picasso.with(context).load(chosenCarTypeItem.getSerialUrl()).into(viewHolder.imageView);
            }
            viewHolder.textView.setText(chosenCarTypeItem.getSerialName());
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
