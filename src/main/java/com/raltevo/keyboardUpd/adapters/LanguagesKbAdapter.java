/*
 * Shows keyboard languages as rows with a name, a flag and a radio mark, and keeps the chosen
 * language in static fields that outlive the adapter. Binding checks the row whose name equals
 * selLanguageName and records its position in selLangIndex. Tapping a row updates both fields,
 * sets isLangChange and opens a confirmation dialog. The dialog's OK button opens the keyboard
 * preview, rebinds all rows so the radio marks follow the new choice, and closes the dialog.
 */
package com.raltevo.keyboardUpd.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raltevo.keyboardUpd.R;
import com.raltevo.keyboardUpd.activities.PreviewKeyboardActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LanguagesKbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity context;
    public List<KeyboardLanguageModel> recyclerViewItems;
    public LanguagesKbAdapter.OnItemClickListener listener;
    /**
     * Static, so the selection persists across adapter instances and screens; other classes can
     * read it without a reference to this adapter.
     */
    public static int selLangIndex;
    public static boolean isLangChange = false;
    /**
     * Compared with each row's name using exact, case-sensitive equals during binding; the empty
     * default matches no named row, so nothing starts checked.
     */
    public static String selLanguageName = "";
    String selTranslation = "";

    /**
     * Keeps the caller's list object itself, so changes the caller makes later show up after a
     * notify.
     */
    public LanguagesKbAdapter(Activity context, ArrayList<KeyboardLanguageModel> recyclerViewItems) {

        this.context = context;

        this.recyclerViewItems = recyclerViewItems;

        this.listener = listener;

    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new CountryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lang_adapt, parent, false));

    }


    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only a default branch exists, so both view types reported by getItemViewType bind the
        // same way.
        switch (getItemViewType(position)) {

            default:


                if (recyclerViewItems.get(position) instanceof KeyboardLanguageModel) {

                    if (holder instanceof CountryHolder) {

                        CountryHolder viewHolder = (CountryHolder) holder;

                        viewHolder.tvLangname.setText(recyclerViewItems.get(position).getLangName());

                        Glide.with(context).load(recyclerViewItems.get(position).getFlagResId()).into(viewHolder.ivFlag);

                        // A matching row also rewrites selLangIndex, so the stored index follows
                        // whichever matching row was bound last.
                        if (recyclerViewItems.get(position).getLangName().equals(selLanguageName)) {
                            viewHolder.ivRadioLangSel.setBackgroundResource(R.drawable.ic_radio_button_checked);
                            selLangIndex = position;
                        } else {
                            viewHolder.ivRadioLangSel.setBackgroundResource(R.drawable.ic_radio_button_unchecked);
                        }


                        // The listener captures this bind's position. The radio marks do not
                        // change on tap; they move only when the dialog's OK triggers
                        // notifyDataSetChanged and every row rebinds against the new
                        // selLanguageName.
                        viewHolder.relLangSel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("iaminghs", "Selected Lang  positoin = " + position);
                                selLangIndex = position;
                                isLangChange = true;

                                selLanguageName = recyclerViewItems.get(position).getLangName();
                                successfullydialog("");

                            }
                        });


                    }

                }

                break;

        }

    }

    @Override

    public int getItemViewType(int position) {


        // Every third position (0, 3, 6, …) reports type 1 and the rest report 0.
        // onCreateViewHolder ignores the type, so every row inflates the same layout.
        if (position % 3 == 0) {

            return 1;

        } else {

            return 0;

        }

    }


    @Override

    public int getItemCount() {

        // The count always tracks the live list, so the caller must notify after changing it.
        return recyclerViewItems.size();

    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public class CountryHolder extends RecyclerView.ViewHolder {

        TextView tvLangname;
        ImageView ivRadioLangSel, btnDownload, ivFlag;
        ConstraintLayout relLangSel;


        public CountryHolder(@NonNull View itemView) {

            super(itemView);

            tvLangname = itemView.findViewById(R.id.tv_langname);
            ivRadioLangSel = itemView.findViewById(R.id.iv_radiolangsel);
            btnDownload = itemView.findViewById(R.id.btn_dwonload);
            ivFlag = itemView.findViewById(R.id.iv_flag);
            relLangSel = itemView.findViewById(R.id.rel_language_sel);

        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position, TranslationLangModel item, View view);
    }

    public void successfullydialog(String langSize) {
        // The dialog is untitled and not cancelable, so back presses and outside taps do nothing
        // and OK is the only way to close it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setCancelable(false);
        // A transparent window background, so only the layout's own background shows.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvMsg = dialog.findViewById(R.id.tv_message);

        TextView btnOkay = dialog.findViewById(R.id.btn_ok);
        tvMsg.setText(Html.fromHtml("Press <b>OK</b> to select language\nsuccessfully"));
        // OK starts the preview activity first, then refreshes the rows so the radio marks reflect
        // selLanguageName, and dismisses the dialog last.
        btnOkay.setOnClickListener(v -> {
            Intent intent = new Intent(context, PreviewKeyboardActivity.class);
            context.startActivity(intent);
            notifyDataSetChanged();
            dialog.dismiss();
        });

        dialog.show();
    }

}
