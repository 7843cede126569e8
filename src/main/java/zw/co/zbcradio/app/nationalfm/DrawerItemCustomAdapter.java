/*
 * Fills the rows of the side-menu list: each row is inflated from the layout id given to the
 * constructor and shows the icon resource and name of the ObjectDrawerItem at its position. The
 * same array goes to ArrayAdapter and is also kept in items for getView.
 */
package zw.co.zbcradio.app.nationalfm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {

    Context context;
    ObjectDrawerItem[] items = null;
    int layoutResId;

    public DrawerItemCustomAdapter(Context context, int layoutResourceId, ObjectDrawerItem[] items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, because its layout inflater is reached through a cast;
        // any other Context fails here with a ClassCastException.
        View view = ((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);

        ImageView icon = view.findViewById(R.id.imageViewIcon);
        TextView name = view.findViewById(R.id.textViewName);

        ObjectDrawerItem item = items[position];

        icon.setImageResource(item.icon);
        name.setText(item.name);

        return view;
    }

}
