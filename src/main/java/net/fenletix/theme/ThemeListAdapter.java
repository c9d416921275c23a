/*
 * Feeds a Spinner with MyTheme entries, each shown as a swatch of its primary colour beside its id
 * with underscores turned into spaces, e.g. deep_purple as "deep purple". getView builds the
 * closed view from a reused or newly inflated layout. getDropDownView inflates a new row on each
 * call and tints the row of the selected theme id. Layouts and view ids are found by name through
 * MyResources.
 */
package net.fenletix.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.fenletix.text.ReplaceText;
import net.fenletix.various.MyResources;

public final class ThemeListAdapter extends ArrayAdapter<MyTheme> {

    private final String className = ThemeListAdapter.class.getName();

    private Activity activity;
    private List<MyTheme> themes;
    private String selectedTheme;

    private LayoutInflater inflater;

    public ThemeListAdapter(List<MyTheme> themes, String selectedTheme, int textViewResourceId, Activity activity) {

        super(activity, textViewResourceId, themes);

        this.activity = activity;
        this.themes = themes;
        this.selectedTheme = selectedTheme;

        inflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyTheme myTheme = themes.get(position);

        if (convertView == null) {

            int layoutId = MyResources.getLayout("theme_setting_item_selected", activity);

            convertView = inflater.inflate(layoutId, parent, false);
        }

        View colorView = convertView.findViewById(MyResources.getId("colorView", convertView.getContext()));
        // Color.parseColor throws IllegalArgumentException if the primary colour string is not in
        // a form it accepts.
        colorView.setBackgroundColor(Color.parseColor(myTheme.getPrimaryColor()));

        TextView colorName = convertView.findViewById(MyResources.getId("colorName", convertView.getContext()));
        colorName.setText(ReplaceText.replace(myTheme.getId(), "_", " "));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        MyTheme myTheme = themes.get(position);

        int layoutId = MyResources.getLayout("theme_setting_item", activity);

        // Always a new row, so the tint given to the selected row is never carried to another row
        // through reuse.
        convertView = inflater.inflate(layoutId, parent, false);

        ViewGroup container = convertView.findViewById(MyResources.getId("container", convertView.getContext()));

        // selectedTheme must not be null; only the matching row is tinted.
        if (selectedTheme.equals(myTheme.getId())) {
            String color = myTheme.getPrimaryColor();
            // Expects a six-digit #RRGGBB colour: "#3F51B5" becomes "#503F51B5", which parseColor
            // reads as ARGB with alpha 0x50, about 31% opacity.
            color = ReplaceText.replace(color, "#", "#50");
            container.setBackgroundColor(Color.parseColor(color));
        }

        View colorView = convertView.findViewById(MyResources.getId("colorView", convertView.getContext()));
        colorView.setBackgroundColor(Color.parseColor(myTheme.getPrimaryColor()));

        TextView colorName = convertView.findViewById(MyResources.getId("colorName", convertView.getContext()));
        colorName.setText(ReplaceText.replace(myTheme.getId(), "_", " "));

        return convertView;
    }
}
