/*
 * Binds a list of translation languages to rows inflated from item_lang_adapt, reusing each row's
 * child views through a ViewHolder stored in the row's tag. Every row shows the language name, a
 * flag loaded with Glide, a done or download icon depending on isLangAvailable, and a checked
 * radio only for the language named by the selection string. A private copy of the starting items
 * backs filter, which empties and refills the live list in place and returns it.
 */
package com.raltevo.keyboardUpd.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltevo.keyboardUpd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TranslationListAdapter extends BaseAdapter {
    public List<TranslationLangModel> recyclerViewItems;
    public OnItemClickListener listener;
    /**
     * Snapshot of every item passed to the constructor, so filter can rebuild the live list after
     * earlier queries have removed entries from it.
     */
    private ArrayList<TranslationLangModel> arraylist;
    Activity context;
    String selTranslation;

    /**
     * The given list is kept by reference, not copied, so filter clears and refills the caller's
     * list as well; only arraylist gets its own copy.
     */
    public TranslationListAdapter(Activity activity, String sel, ArrayList<TranslationLangModel> recyclerViewItems, OnItemClickListener onItemClickListener) {
        this.context = activity;
        this.recyclerViewItems = recyclerViewItems;
        this.selTranslation = sel;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(this.recyclerViewItems);
        this.listener = onItemClickListener;
    }

    public int getCount() {
        return this.recyclerViewItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated and its ViewHolder attached only when no recycled view is offered, so
     * recycled rows skip the findViewById lookups.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_lang_adapt, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (this.recyclerViewItems.size() < position) {
            return convertView;
        }
        TranslationLangModel translationLangModel = this.recyclerViewItems.get(position);
        viewHolder.tvLangname.setText(translationLangModel.getLangName());
        Glide.with(this.context).load(translationLangModel.getFlagResId()).into(viewHolder.ivFlag);
        if (translationLangModel.isLangAvailable()) {
            viewHolder.btnDownload.setBackgroundResource(R.drawable.ic_done_24);
        } else {
            viewHolder.btnDownload.setBackgroundResource(R.drawable.ic_arrow_downward_24);
        }
        // Selection is matched by display name, not by position: with sel "French", only rows
        // whose getLangName is exactly "French" show the checked radio.
        if (translationLangModel.getLangName().equals(this.selTranslation)) {
            viewHolder.ivRadioLangSel.setBackgroundResource(R.drawable.ic_radio_button_checked);
        } else {
            viewHolder.ivRadioLangSel.setBackgroundResource(R.drawable.ic_radio_button_unchecked);
        }
        return convertView;
    }

    /**
     * Matching is a case-insensitive substring test under the default locale: "Ger" becomes "ger"
     * and keeps "German" but drops "French"; an empty query restores every item from the snapshot.
     */
    public List<TranslationLangModel> filter(String charText) {
        String charText2 = charText.toLowerCase(Locale.getDefault());
        this.recyclerViewItems.clear();
        if (charText2.length() == 0) {
            this.recyclerViewItems.addAll(this.arraylist);
        } else {
            for (TranslationLangModel datum : this.arraylist) {
                if (datum.getLangName().toLowerCase(Locale.getDefault()).contains(charText2)) {
                    this.recyclerViewItems.add(datum);
                }
            }
        }
        if (charText2.length() == 0) {
            notifyDataSetChanged();
        }
        return this.recyclerViewItems;
    }

    /**
     * Holds the four child views of one row, looked up once when the row is inflated.
     */
    private class ViewHolder {
        ImageView btnDownload;
        ImageView ivFlag;
        ImageView ivRadioLangSel;
        TextView tvLangname;

        public ViewHolder(View view) {
            this.tvLangname = view.findViewById(R.id.tv_langname);
            this.ivRadioLangSel = view.findViewById(R.id.iv_radiolangsel);
            this.ivFlag = view.findViewById(R.id.iv_flag);
            this.btnDownload = view.findViewById(R.id.btn_dwonload);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TranslationLangModel item, View view);
    }
}
