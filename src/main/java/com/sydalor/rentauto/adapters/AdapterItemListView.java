/*
 * Shows a list of strings, one per item_list_view row, and reports the tapped row through
 * onItemClickEvent. The reported position indexes the same list the adapter was given.
 */
package com.sydalor.rentauto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalor.rentauto.R;

import java.util.ArrayList;

/**
 * A list of texts to pick from; a tap reports the row's position.
 */
public class AdapterItemListView extends BaseAdapter {

    public interface OnCallbackListener {
        /**
         * Despite the parameter's name, the value passed is the row position, from 0 to getCount
         * minus 1.
         */
        void onItemClickEvent(int id);
    }

    private final LayoutInflater inflater;
    private final ArrayList<String> items;
    private OnCallbackListener callbackListener;

    public AdapterItemListView(Context context, ArrayList<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setCallbackListener(OnCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView, since the whole row is cast to one and used
        // directly to hold the text.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_list_view, parent, false));
        view.setText(items.get(position));
        // The whole row is the tap target, and its listener is replaced on each bind so a recycled
        // row reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) callbackListener.onItemClickEvent(position);
            }
        });
        return view;
    }
}
