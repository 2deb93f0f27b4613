/*
 * Groups the views of one list row, together with its category code, in public fields that callers
 * fill and read.
 */
package es.meltaro.prestamos.utils;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

public class ViewHolder {
    public RelativeLayout relativeLayout;
    public int categoria;
    public TextView txtTitle;
    public ImageView imgIcon;
    public ImageView arrow;
    public Switch switchP;
}
