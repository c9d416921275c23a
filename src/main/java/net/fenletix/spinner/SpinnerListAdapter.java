/*
 * Feeds a Spinner from a list of MySpinnerItem, showing each item's text, and highlights in the
 * drop-down the row whose id equals the id given at construction. The constructor resolves the
 * theme's accent colour once. getView builds the closed spinner's view from a reused or newly
 * inflated layout, while getDropDownView inflates a fresh row on each call. Layouts and view ids
 * are looked up by name through MyResources.
 */
package net.fenletix.spinner;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.fenletix.various.MyResources;

public final class SpinnerListAdapter extends ArrayAdapter<MySpinnerItem> {

    private final String className = SpinnerListAdapter.class.getName();

    private Activity activity;
    /**
     * Same list handed to the superclass, so positions here match the adapter's count.
     */
    private List<MySpinnerItem> items;
    private String selectedId;

    private LayoutInflater inflater;

    private int colorAccent;

    public SpinnerListAdapter(List<MySpinnerItem> items, String selectedId, int textViewResourceId, Activity activity) {

        super(activity, textViewResourceId, items);

        this.activity = activity;
        this.items = items;
        this.selectedId = selectedId;

        inflater = activity.getLayoutInflater();

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();

        // resolveRefs is true, so a theme reference is followed down to the colour value stored in
        // data.
        theme.resolveAttribute(MyResources.getAttr("colorAccent", activity), typedValue, true);

        colorAccent = typedValue.data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MySpinnerItem item = items.get(position);

        if (convertView == null) {

            int layoutId = MyResources.getLayout("spinner_item_selected", activity);

            convertView = inflater.inflate(layoutId, parent, false);
        }

        TextView itemText = convertView.findViewById(MyResources.getId("text", convertView.getContext()));

        itemText.setText(item.getText());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        MySpinnerItem item = items.get(position);

        int layoutId = MyResources.getLayout("spinner_item", activity);

        // A fresh row per call means the highlight set on one row cannot show up on another
        // through view reuse.
        convertView = inflater.inflate(layoutId, parent, false);

        ViewGroup container = convertView.findViewById(MyResources.getId("container", convertView.getContext()));

        // selectedId must not be null; only the matching row gets the accent background, and the
        // others keep the layout's own.
        if (selectedId.equals(item.getId())) {
            container.setBackgroundColor(colorAccent);
        }

        TextView itemText = convertView.findViewById(MyResources.getId("text", convertView.getContext()));
        itemText.setText(item.getText());

        return convertView;
    }
}
