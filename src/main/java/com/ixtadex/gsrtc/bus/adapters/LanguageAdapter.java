/*
 * Supplies rows for a language picker list. Each row shows a language name, a tick when its locale
 * equals the one saved in PreferencesHelper ignoring case, and a separator except on the last row.
 * Tapping a row passes its position and the whole list to the OnUpdateListener given to the
 * constructor.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.models.Language;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

    List<Language> languageList;
    Activity activity;
    OnUpdateListener updateListener;

    public LanguageAdapter(Activity activity, List<Language> languageList, OnUpdateListener updateListener) {
        this.activity = activity;
        this.languageList = languageList;
        this.updateListener = updateListener;
    }

    @Override
    public int getCount() {
        return languageList.size();
    }

    @Override
    public Object getItem(int position) {
        return languageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, so the click listener, tick and separator are reset on
        // every call to match the current position.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_lang_list_item, parent, false);


        Language language = languageList.get(position);

        convertView.setOnClickListener(v -> {
            updateListener.onUpdate(position, languageList);
        });
        ((TextView) convertView.findViewById(R.id.tvItemText)).setText(language.getLanguageName());

        ImageView ivSelected = convertView.findViewById(R.id.ivSelected);
        View viewSeparator = convertView.findViewById(R.id.viewSeparator);
        // The saved locale is read on every getView, so calling notifyDataSetChanged after it
        // changes moves the tick to the new row.
        if (language.getLocale().equalsIgnoreCase(PreferencesHelper.getSelectedLocale())) {
            ivSelected.setVisibility(View.VISIBLE);
        } else {
            ivSelected.setVisibility(View.GONE);
        }
        // The separator is hidden only on the final row, so with three languages rows 0 and 1 show
        // it and row 2 does not.
        if (position == languageList.size() - 1) {
            viewSeparator.setVisibility(View.GONE);
        } else {
            viewSeparator.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, List<Language> languages);
    }

    public interface OnUpdateListener {
        void onUpdate(int position, List<Language> languages);
    }

}
