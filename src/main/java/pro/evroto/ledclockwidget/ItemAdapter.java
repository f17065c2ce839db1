/*
 * Builds the rows of the preset list from preset ids. Each id string is resolved through
 * Model.GetbyId, then the row's name text and icon are filled in. Rows are recycled, so every
 * field is set again on each call.
 */
package pro.evroto.ledclockwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the load-preset list. Each item is a Model id as a string; the row shows that preset's
 * name and, where its IconName is set, the drawable of that name.
 */
public class ItemAdapter extends ArrayAdapter<String> {
    /**
     * Row layout id. It must contain tvPresetName and ivPresetIcon.
     */
    private final int resource;

    public ItemAdapter(Context context, int resource, String[] ids) {
        super(context, resource, ids);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is, so everything that varies per row must be overwritten
        // below.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // Items are decimal ids. A non-numeric item throws NumberFormatException.
        PresetItem item = Model.GetbyId(Integer.parseInt(getItem(position)));
        ((TextView) row.findViewById(R.id.tvPresetName)).setText(item.Name);
        ImageView icon = (ImageView) row.findViewById(R.id.ivPresetIcon);
        // Stays 0 when IconName is empty. It is also 0 when getIdentifier finds no drawable of
        // that name.
        int iconId = 0;
        if (!item.IconName.equals("")) {
            iconId = getContext().getResources().getIdentifier(item.IconName, "drawable", getContext().getPackageName());
        }
        // The icon is set even when it is 0, so a recycled row never keeps the previous preset's
        // image.
        icon.setImageResource(iconId);
        return row;
    }
}
