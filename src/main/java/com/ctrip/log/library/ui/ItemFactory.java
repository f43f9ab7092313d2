/*
 * Builds checkbox-and-label tiles from the item layout. Before inflating a new tile, it hands out
 * one from a queue of tiles that callers have released.
 */
package com.ctrip.log.library.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ctrip.log.library.R;

import java.util.LinkedList;

public class ItemFactory {
    private LinkedList<ItemView> recycleBin = new LinkedList<>();
    private Context context;

    public ItemFactory(Context context) {
        // Holds the application context, and tiles are inflated with it instead of the caller's
        // context.
        this.context = context.getApplicationContext();
    }

    public ItemView getItemView() {
        // poll returns null on an empty queue, and that case inflates a fresh tile.
        ItemView itemView = recycleBin.poll();
        if (itemView == null) {
            itemView = new ItemView();
            itemView.rootView = (ViewGroup) View.inflate(context, R.layout.item, null);
            // Relies on the layout root having the checkbox as its first child and the label as
            // its second.
            itemView.checkBox = (CheckBox) itemView.rootView.getChildAt(0);
            itemView.textView = (TextView) itemView.rootView.getChildAt(1);
            final ItemView finalItemView = itemView;
            itemView.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the tile toggles the box, which also fires any change
                    // listener set on it.
                    finalItemView.checkBox.setChecked(!finalItemView.checkBox.isChecked());
                }
            });
        }
        return itemView;
    }

    public void release(ItemView itemView) {
        // Released tiles are handed out again as they are, still carrying their text, checked
        // state and listener until the caller resets them.
        recycleBin.add(itemView);
    }

    public static class ItemView {
        public ViewGroup rootView;
        public CheckBox checkBox;
        public TextView textView;
    }
}
