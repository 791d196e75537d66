/*
 * Renders each slide-out menu row with a label and an icon. getView inflates list_item for every
 * row, takes the label from R.array.menulist and takes the icon from a fixed table of eleven
 * drawables at the same position, so the menu array can hold at most eleven entries.
 */
package com.solterio.caloriescounter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenulistAdapter extends ArrayAdapter<String> {
         
        /**
         * Kept so getView can reach the inflater service and the resources.
         */
        private Context context;
         
        public MenulistAdapter(Context context, int resource,
                        int textViewResourceId, String[] objects) {
                super(context, resource, textViewResourceId, objects);
                this.context = context;
        }
 
        
        //Assigning each Item to its icon 
        public View getView(int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater = (LayoutInflater) context
	                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // A fresh row is inflated on every call and convertView is not reused; the layout
	        // resource passed to the constructor plays no part here.
	        View row = inflater.inflate(
	                        R.layout.list_item,
	                        parent, false);
           	        	  
            String[] listItem = context
                        .getResources().getStringArray(R.array.menulist);
            
            TextView tv = (TextView) row.findViewById(R.id.menulabel);
            ImageView iv = (ImageView) row.findViewById(R.id.menuicon);
            // The label is read again from resources by position rather than taken from the array
            // given to the constructor.
            tv.setText(listItem[position]);
            
            int[] iconImages = {
            		R.drawable.menu1_btn,
            		R.drawable.menu2_btn,
            		R.drawable.menu3_btn,
            		R.drawable.menu4_btn,
            		R.drawable.menu5_btn,
            		R.drawable.menu6_btn,
            		R.drawable.menu7_btn,
            		R.drawable.menu8_btn,
            		R.drawable.menu9_btn,
            		R.drawable.menu10_btn,
            		R.drawable.menu11_btn
           	};
            
            // Position 10 maps to menu11_btn, the last entry; a position of 11 or more would throw
            // ArrayIndexOutOfBoundsException.
            iv.setImageResource(iconImages[position]);
            
            return row;
        }
}
