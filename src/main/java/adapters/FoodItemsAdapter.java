/*
 * Turns FoodItem values into list rows. The base adapter builds or reuses each row, and getView
 * then overwrites the name field with the item's name and calories.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solterio.caloriescounter.R;

import java.util.ArrayList;

import models.FoodItem;

/**
 * One row per food: its name followed by its calories, e.g. "Apple (95 cal)".
 */
public class FoodItemsAdapter extends ArrayAdapter<FoodItem> {

	public FoodItemsAdapter(Context context, int resource, int textViewResourceId, ArrayList<FoodItem> items) {
		super(context, resource, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or recycles the row and writes the item's toString into the
		// textViewResourceId view; the next lines replace that text.
		View row = super.getView(position, convertView, parent);
		FoodItem item = getItem(position);
		((TextView) row.findViewById(R.id.foodname)).setText(item.getName() + " (" + item.getCalories() + " cal)");
		return row;
	}
}
