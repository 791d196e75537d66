package com.solterio.caloriescounter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public class CustomAlertDialog extends AlertDialog implements
    android.view.View.OnCreateContextMenuListener
{

  public static class Builder extends AlertDialog.Builder
  {
    private static Context _context;

    public Builder(Context context)
    {
      super(context);
      _context = context;
    }

    @Override
    public CustomAlertDialog create()
    {
      return new CustomAlertDialog(_context);
    }
  }

  protected CustomAlertDialog(Context context)
  {
    super(context);
  }

  protected CustomAlertDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener)
  {
    super(context, cancelable, cancelListener);
  }

  protected CustomAlertDialog(Context context, int theme)
  {
    super(context, theme);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = new MenuInflater(v.getContext());
    inflater.inflate(R.menu.activity_context_menu, menu);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    switch (item.getItemId())
    {
    case R.id.edit_activity:
      return true;
    case R.id.delete_activity:
      return true;
    default:
      return super.onContextItemSelected(item);
    }

  }
}
