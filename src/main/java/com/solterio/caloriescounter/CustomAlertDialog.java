/*
 * An AlertDialog subclass whose Builder writes each title, message and button setting directly
 * onto one dialog made in the Builder's constructor, and create() hands back that same instance.
 * The dialog also acts as a context menu listener that inflates a menu resource and claims the
 * edit and delete items.
 */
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
    /**
     * Kept to resolve resource IDs in the int overloads.
     */
    private Context _context;
    // The framework keeps the builder's own settings private, so the title, message and
    // buttons are set on the dialog that create() returns.
    private final CustomAlertDialog dialog;

    /**
     * The dialog exists from construction, so one Builder yields one dialog. Calling create()
     * again returns the same object, with any later setter calls applied.
     */
    public Builder(Context context)
    {
      super(context);
      _context = context;
      dialog = new CustomAlertDialog(_context);
    }

    @Override
    public Builder setTitle(CharSequence title)
    {
      dialog.setTitle(title);
      return this;
    }

    @Override
    public Builder setTitle(int titleId)
    {
      // Each int overload resolves the text through the context and delegates to the CharSequence
      // overload, so only one path writes to the dialog.
      return setTitle(_context.getText(titleId));
    }

    @Override
    public Builder setMessage(CharSequence message)
    {
      dialog.setMessage(message);
      return this;
    }

    @Override
    public Builder setMessage(int messageId)
    {
      return setMessage(_context.getText(messageId));
    }

    @Override
    public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
      dialog.setButton(BUTTON_POSITIVE, text, listener);
      return this;
    }

    @Override
    public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
    {
      return setPositiveButton(_context.getText(textId), listener);
    }

    @Override
    public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
      dialog.setButton(BUTTON_NEGATIVE, text, listener);
      return this;
    }

    @Override
    public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
    {
      return setNegativeButton(_context.getText(textId), listener);
    }

    @Override
    public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
      dialog.setButton(BUTTON_NEUTRAL, text, listener);
      return this;
    }

    @Override
    public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener)
    {
      return setNeutralButton(_context.getText(textId), listener);
    }

    /**
     * Builder settings not overridden here go to the base builder, and the base create() is never
     * called, so those settings do not reach this dialog.
     */
    @Override
    public CustomAlertDialog create()
    {
      return dialog;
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
    // Inflates with the clicked view's context into the menu the framework passes in.
    MenuInflater inflater = new MenuInflater(v.getContext());
    inflater.inflate(R.menu.activity_context_menu, menu);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    // Edit and delete return true to mark the selection as handled, with no further action taken.
    // Any other item goes to the superclass.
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
