/*
 * Backs a grid of label entities whose cells can be hidden, removed and reordered by dragging. The
 * list passed to the constructor is kept and edited in place, so the caller's list sees every
 * removal and move. hideView blanks one cell, swapView moves an entry and keeps it blanked at its
 * new index, and showHideView clears the blank; each call refreshes the grid. An entity with tag
 * id "-99" is drawn as an empty placeholder cell, and one is appended whenever a tap removes the
 * last entry.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.entity.AsklabelEntity;

import java.util.List;

public class DragGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<AsklabelEntity> strList;

    public DragGridViewAdapter(Context context, List<AsklabelEntity> list) {
        this.context = context;
        this.strList = list;
    }

    @Override
    public int getCount() {
        return strList.size();
    }

    @Override
    public AsklabelEntity getItem(int position) {
        return strList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MendianItem item;
        if (null == convertView) {
            // A new cell is inflated without a parent, and its holder is cached in the tag so
            // recycled cells skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_myinterestlabelitem, null);
            item = new MendianItem();
            item.topic_content = (TextView) convertView.findViewById(R.id.topic_content);
            item.topic_sel = (TextView) convertView.findViewById(R.id.topic_sel);
            convertView.setTag(item);
        } else {
            item = (MendianItem) convertView.getTag();
        }
        AsklabelEntity entity = strList.get(position);
        // The selection marker is hidden on every cell.
        item.topic_sel.setVisibility(View.GONE);

        // A "-99" placeholder gets blank text, the "noadd" background and no click listener, so
        // tapping it removes nothing.
        if ("-99".equals(entity.getTagid())) {
            item.topic_content.setText("");
            convertView.findViewById(R.id.item_all).setBackgroundResource(R.drawable.intersetlabel_noadd);
        } else {
            convertView.findViewById(R.id.item_all).setBackgroundResource(R.drawable.intersetlabel_normal);
            // The hidden cell keeps its background but shows empty text, so its slot looks vacant
            // during a drag.
            if (position != hidePosition) {
                item.topic_content.setText(entity.getTagname());
            } else {
                item.topic_content.setText("");
            }
            // The text view's id is replaced by its position so the shared click handler knows
            // which entry to remove; a recycled view takes the id of its current position.
            item.topic_content.setId(position);
            item.topic_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by index because getId returns an int; if the list becomes empty, a
                    // "-99" placeholder is added so the grid still has one cell.
                    strList.remove(v.getId());
                    if (strList.size() <= 0) {
                        AsklabelEntity entity = new AsklabelEntity();
                        entity.setTagid("-99");
                        strList.add(entity);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Index of the cell drawn with empty text, or -1 when no cell is hidden.
     */
    private int hidePosition = -1;

    /** 隐藏 */
    public void hideView(int pos) {
        hidePosition = pos;
        notifyDataSetChanged();
    }

    /** 显示 */
    public void showHideView() {
        hidePosition = -1;
        notifyDataSetChanged();
    }

    /** 删除 */
    public void removeView(int pos) {
        strList.remove(pos);
        notifyDataSetChanged();
    }

    /** 交换 */
    public void swapView(int draggedPos, int destPos) {
        // Example: moving 1 to 3 in [A,B,C,D,E] inserts B at index 4, giving [A,B,C,D,B,E], then
        // removes index 1, giving [A,C,D,B,E]. Moving 3 to 1 inserts D at 1 and removes the old D,
        // which is now at index 4.
        if (draggedPos < destPos) {
            strList.add(destPos + 1, getItem(draggedPos));
            strList.remove(draggedPos);
        } else if (draggedPos > destPos) {
            strList.add(destPos, getItem(draggedPos));
            strList.remove(draggedPos + 1);
        }
        hidePosition = destPos;
        notifyDataSetChanged();
    }
    /**
     * View holder stored in each cell's tag.
     */
    class MendianItem {
        TextView topic_content;
        TextView topic_sel;
    }
}
