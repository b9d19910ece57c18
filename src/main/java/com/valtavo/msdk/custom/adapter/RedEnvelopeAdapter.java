/*
 * Shows BallMenuModel entries as icon-and-label cells, keeps one selected index and reports taps
 * through ItemClickListener. setListData must run before the list asks for a count, since getCount
 * reads the model list. The model list and the two drawable lists are parallel and indexed by
 * position, so each drawable list needs at least as many entries as there are models. On every
 * bind, Glide fetches the entry's icon URLs and writes the results into the drawable lists. A tap
 * or setFirstSelectPosition changes the selection and redraws, so the selected cell shows its
 * pressed drawable and text color.
 */
package com.valtavo.msdk.custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixtano.util.common.SOCommonUtil;
import com.ixtano.util.device.SODensityUtil;
import com.valtavo.msdk.model.BallMenuModel;

import java.util.List;

public class RedEnvelopeAdapter extends BaseAdapter {

    private List<BallMenuModel> ballMenuModelList;
    private List<Drawable> normalDrawableList;
    private List<Drawable> pressDrawableList;

    private ItemClickListener mItemClickListener;
    /**
     * -1 means nothing is selected, since no position equals it.
     */
    private int selectIndex=-1;
    /**
     * 0 means unset and selects a fixed fallback color in getView, so a color int of 0 itself
     * cannot be chosen. normalTextColor follows the same rule.
     */
    private int pressTextColor=0;
    private int normalTextColor=0;
    private Context context;
    
    public RedEnvelopeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the references without redrawing, so the caller triggers notifyDataSetChanged when
     * needed.
     */
    public void setListData(List<BallMenuModel> ballMenuModelList, List<Drawable> normalList, List<Drawable> pressList, ItemClickListener itemClickListener){
        this.ballMenuModelList = ballMenuModelList;
        this.normalDrawableList = normalList;
        this.pressDrawableList = pressList;
        mItemClickListener = itemClickListener;
    }

    public void setPressTextColor(int pressTextColor){
        this.pressTextColor = pressTextColor;
    }

    public void setNormalTextColor(int normalTextColor){
        this.normalTextColor = normalTextColor;
    }

    @Override
    public int getCount() {
        return ballMenuModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return ballMenuModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            // Inflating with the parent but not attaching gives the root view layout params from
            // the XML. The cast below expects xp_ll2 to sit inside a LinearLayout.
            convertView = LayoutInflater.from(context).inflate(SOCommonUtil.getRes4Lay(context, "xp_ball_item2"), parent, false);
            LinearLayout ll = convertView.findViewById(SOCommonUtil.getRes4Id(context, "xp_ll2"));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();
            // Uses the shorter screen side. For example, on a 1080 by 1920 screen, cells are
            // 1080/4 = 270 tall with four or fewer items, and (int)(1080/4.5) = 240 tall with
            // more. The height is set only when a view is inflated, using the count at that
            // moment.
            int height = (SODensityUtil.getScreenHeight(context) > SODensityUtil.getScreenWidth(context)) ? SODensityUtil.getScreenWidth(context):SODensityUtil.getScreenHeight(context);
            if (getCount() <= 4){
                layoutParams.height = height / 4;
            }else{
                layoutParams.height = (int) (height / 4.5);
            }
            ll.setLayoutParams(layoutParams);
            viewHolder = new ViewHolder();
            viewHolder.linearLayout = ll;
            viewHolder.imageView = convertView.findViewById(SOCommonUtil.getRes4Id(context, "xp_iv"));
            viewHolder.textView = convertView.findViewById(SOCommonUtil.getRes4Id(context, "xp_tv"));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The loads are asynchronous, so the drawable chosen below is whatever the list holds at
        // this moment.
        obtainIconFromInternet(position, viewHolder);

        if (position == selectIndex){
            viewHolder.imageView.setImageDrawable(pressDrawableList.get(position));
            // Falls back to fixed colors when no pressed or normal color has been set.
            viewHolder.textView.setTextColor((pressTextColor==0)? Color.parseColor("#ff2d35"): pressTextColor);
        }else{
            viewHolder.imageView.setImageDrawable(normalDrawableList.get(position));
            viewHolder.textView.setTextColor((normalTextColor==0)? Color.parseColor("#d1d1d1"): normalTextColor);
        }
        viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Order matters: the selection is stored and a redraw requested before the
                // listener hears of the tap.
                setSelectIndex(position);
                notifyDataSetChanged();
                mItemClickListener.onItemClick(ballMenuModelList.get(position));
            }
        });
        viewHolder.textView.setText(ballMenuModelList.get(position).getMenu_name());
        return convertView;
    }

    /**
     * For each non-empty icon URL, and only while context is non-null, Glide loads a
     * centre-cropped drawable. onResourceReady then replaces the normal or pressed entry at this
     * position. No view is touched, so a loaded image appears only when getView next binds this
     * position.
     */
    private void obtainIconFromInternet(final int position, final ViewHolder viewHolder) {
        if (!TextUtils.isEmpty(ballMenuModelList.get(position).getIcon()) && context != null) {
            Glide.with(context)
                    .load(ballMenuModelList.get(position).getIcon())
                    .centerCrop()
                    .into(new SimpleTarget<GlideDrawable>() {
                        // Left empty, so the cell keeps its current image while the load runs.
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                            if (resource != null){
                                normalDrawableList.set(position, resource);
                            }
                        }
                    });
        }
        if (!TextUtils.isEmpty(ballMenuModelList.get(position).getSelected_icon()) && context != null){
            Glide.with(context)
                    .load(ballMenuModelList.get(position).getSelected_icon())
                    .centerCrop()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                            if (resource != null){
                                pressDrawableList.set(position, resource);
                            }
                        }
                    });
        }
    }

    private void setSelectIndex(int position){
        selectIndex = position;
    }

    /**
     * With an empty list, only the index is stored. Otherwise selectPosition must be a valid
     * index, since the item at it is passed to the listener.
     */
    public void setFirstSelectPosition(int selectPosition){
        selectIndex = selectPosition;
        if (ballMenuModelList.size()>0){
            notifyDataSetChanged();
            mItemClickListener.onItemClick(ballMenuModelList.get(selectPosition));
        }
    }

    /**
     * Caches the cell's views in the view tag so recycled cells skip the id lookups.
     */
    private class ViewHolder{
        private LinearLayout linearLayout;
        private ImageView imageView;
        private TextView textView;
    }

    /**
     * Called with the tapped model, and also by setFirstSelectPosition for the initial selection.
     */
    public interface ItemClickListener{
        void onItemClick(BallMenuModel ballMenuModel);
    }

}
