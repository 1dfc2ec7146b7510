/*
 * Lists translation languages with a name, a flag and a download-or-delete icon, and supports
 * search. The full list is copied into arraylist once at construction. filter clears the displayed
 * list, which is the caller's own list object, and refills it from that copy with the names that
 * contain the query. A tap on the icon or the name goes to the supplied listener with the row's
 * position and item. getFilter hands out one Filter that applies each query on the main thread.
 */
package com.raltevo.keyboardUpd.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raltevo.keyboardUpd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TranslationRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * A copy of all items taken at construction and never changed afterwards; filter refills the
     * displayed list from it, so items hidden by one query come back with a later one.
     */
    private ArrayList<TranslationLangModel> arraylist;
    Activity context;
    /**
     * The same object the caller passed in, so filtering also empties and refills the caller's
     * list.
     */
    public List<TranslationLangModel> recyclerViewItems;
    public OnItemClickListener listener;

    /**
     * The selected language name is accepted for the caller's sake; rows do not mark it.
     */
    public TranslationRecyclerAdapter(Activity context, String selected, ArrayList<TranslationLangModel> recyclerViewItems, OnItemClickListener listener) {

        this.context = context;

        this.recyclerViewItems = recyclerViewItems;

        this.arraylist = new ArrayList<TranslationLangModel>();
        this.arraylist.addAll(this.recyclerViewItems);
        this.listener = listener;

    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new CountryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lang_adapt, parent, false));

    }


    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only a default branch exists, so both view types bind identically.
        switch (getItemViewType(position)) {

            default:


                if (recyclerViewItems.get(position) instanceof TranslationLangModel) {

                    if (holder instanceof CountryHolder) {

                        CountryHolder viewHolder = (CountryHolder) holder;
                        TranslationLangModel item = recyclerViewItems.get(position);
                        viewHolder.tvLangname.setText(recyclerViewItems.get(position).getLangName());
                        Log.d("TranslationAdapter", "Binding item at position " + position);
                        Log.d("TranslationAdapter", "LangName: " + item.getLangName());

                        // Available languages show a delete icon and the rest show a download
                        // icon; the listener gets the item and can read the same flag.
                        if (item.isLangAvailable()) {
                            Log.d("TranslationAdapter", "Language is available");
                            viewHolder.btnDownload.setBackgroundResource(R.drawable.ic_delete);
                        } else {
                            Log.d("TranslationAdapter", "Language is NOT available");
                            viewHolder.btnDownload.setBackgroundResource(R.drawable.ic_arrow_circle_down_24);
                        }

                        // Both the button and the language name trigger the click listener
                        viewHolder.btnDownload.setOnClickListener(v -> {
                            listener.onItemClick(position, item, v);
                        });

                        viewHolder.tvLangname.setOnClickListener(v -> {
                            listener.onItemClick(position, item, v);
                        });

                        // Zero is a valid int but never a valid resource id, so it is only logged
                        // here and binding still goes on.
                        int flagResId = item.getFlagResId();
                        Log.d("TranslationAdapter", "FlagResId: " + flagResId);

                        if (flagResId == 0) {
                            Log.e("TranslationAdapter", "Flag resource is 0 for " + item.getLangName());
                        }

                        // The id is set at once. Glide then loads the same id over it, showing
                        // flag_us while loading and flag_hi if the load fails.
                        viewHolder.ivFlag.setImageResource(flagResId);

                        Glide.with(context)
                                .load(flagResId)
                                .placeholder(R.drawable.flag_us)
                                .error(R.drawable.flag_hi)
                                .into(viewHolder.ivFlag);

                        Log.d("TranslationAdapter", "Glide load triggered for: " + flagResId);
                    }
                }
                break;

        }

    }

    @Override

    public int getItemViewType(int position) {


        // Every third position (0, 3, 6, …) reports type 1 and the rest report 0;
        // onCreateViewHolder ignores the type, so all rows share one layout.
        if (position % 3 == 0) {

            return 1;

        } else {

            return 0;

        }

    }


    @Override

    public int getItemCount() {

        return recyclerViewItems.size();

    }

    /**
     * Looks up the row's views once per inflated layout, so each bind reuses them.
     */
    public class CountryHolder extends RecyclerView.ViewHolder {

        TextView tvLangname;
        ImageView ivRadioLangSel, btnDownload, ivFlag;


        public CountryHolder(@NonNull View itemView) {

            super(itemView);
            tvLangname = itemView.findViewById(R.id.tv_langname);
            ivRadioLangSel = itemView.findViewById(R.id.iv_radiolangsel);
            btnDownload = itemView.findViewById(R.id.btn_dwonload);
            ivFlag = itemView.findViewById(R.id.iv_flag);

        }
    }

    /**
     * Both the query and each name are lowercased with the default locale, so matching ignores
     * case. Example: with English, French and German, the query "EN" becomes "en" and keeps
     * English and French, but not German.
     */
    public List<TranslationLangModel> filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        recyclerViewItems.clear();
        // An empty query restores every item and refreshes the rows here. For a non-empty query,
        // the caller must refresh, as publishResults does.
        if (charText.length() == 0) {
            recyclerViewItems.addAll(arraylist);
            notifyDataSetChanged();
            return recyclerViewItems;
        } else {
            for (TranslationLangModel language :
                    arraylist) {
                if (language.getLangName().toLowerCase(Locale.getDefault()).contains(charText)) {

                    recyclerViewItems.add(language);

                }

            }

        }
        // Returns the displayed list itself, not a copy, so the next filter call changes what the
        // caller holds.
        return recyclerViewItems;
    }

    /**
     * One filter for the adapter, so searches are handled in the order they are typed. It runs
     * filter(String) on the main thread in publishResults, since that changes the list the
     * RecyclerView shows, and then refreshes the rows.
     */
    private final Filter langFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Nothing is computed on the background thread. The results stay empty, and
            // publishResults does all the work from the raw constraint.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            TranslationRecyclerAdapter.this.filter(constraint.toString());
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        // Hands out the same instance every time, so successive queries share one Filter and its
        // queue.
        return langFilter;
    }

    /**
     * Receives the tapped row's position, its model and the view that was tapped, either the icon
     * or the name.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, TranslationLangModel item, View view);
    }

}
