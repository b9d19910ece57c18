/*
 * Shows an array of strings as list rows, one text label per row, and passes the string of a
 * tapped row to the XiPuConfigListener given at construction. The same array drives the count, the
 * items and the row text, and notifyUserDataChange swaps it and asks the list to redraw.
 */
package com.valtavo.msdk.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.callback.XiPuConfigListener;

public class ConfigAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Indexed directly by getCount, getItem and getView, so it must be non-null from construction
     * on.
     */
    private String[] configModels;
    private XiPuConfigListener xiPuConfigListener;

    public ConfigAdapter(Context context,String[] configModels,XiPuConfigListener xiPuConfigListener ) {
        this.mContext =context;
        this.configModels=configModels;
        this.xiPuConfigListener =xiPuConfigListener;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return configModels.length;
    }

    @Override
    public Object getItem(int position) {
        return configModels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null or empty argument leaves an empty array. For example, passing null while three items
     * are shown gives a count of 0 on the next redraw.
     */
    public void notifyUserDataChange(String[] configModels) {
        if (this.configModels.length > 0) {
            this.configModels = new String[0];
        }
        if (configModels != null && configModels.length > 0) {
            this.configModels = configModels;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ConfigListHolder holder;
        if(convertView == null){
            // The layout is looked up by name at runtime, and the holder is stored in the view tag
            // so recycled rows skip the id lookup.
            convertView=layoutInflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_config_listitem"),null);
            holder =new ConfigListHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ConfigListHolder) convertView.getTag();
        }

        holder.mXpTv_configlist_name.setText(configModels[position]);

        // The listener is set again on every bind so that a recycled view reports the position it
        // shows now, not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiPuConfigListener.configListItemClick(configModels[position]);
            }
        });

        return convertView;
    }

    /**
     * Keeps the label view found once per inflated row. It is an inner class because the id lookup
     * needs the adapter's context.
     */
    public class ConfigListHolder {
        public TextView mXpTv_configlist_name;

        public ConfigListHolder(View v) {
            mXpTv_configlist_name= v.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_configlist_name"));
        }

    }
}
