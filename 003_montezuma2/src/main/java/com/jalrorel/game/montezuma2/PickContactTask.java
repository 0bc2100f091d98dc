/*
 * Opens a phone-entry picker through AppCtrl.runForResult in the background and reads the number
 * column from the first row of the returned URI. Once back on the UI thread, the number is written
 * into the listener owner's input field.
 */
package com.jalrorel.game.montezuma2;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.Contacts;

final class PickContactTask extends AsyncTask
{
    private TextInputListener listener;

    PickContactTask(TextInputListener l)
    {
        listener = l;
    }

    @Override
    protected final Object doInBackground(Object[] args)
    {
        String number = null;
        try {
            Intent intent = AppCtrl.runForResult(new Intent("android.intent.action.PICK", Contacts.Phones.CONTENT_URI));

            if (intent != null)
            {
                Cursor c = AppCtrl.activity.getContentResolver().query(intent.getData(), null, null, null, null);

                // A null cursor or an empty result gives a null number.
                number = (c != null && c.moveToFirst()) ? c.getString(c.getColumnIndex("number")) : null;

                c.close();
            }
            else
            {
                number = null;
            }
        }
        catch (Exception e)
        {
            // An exception is printed and the method then returns whatever number it has, which
            // may be null.
            e.printStackTrace();
        }

        return number;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // A null result leaves the input unchanged, and errors while setting the text are ignored.
        if (result != null)
            try
            {
                listener.owner.input.setText((String)result);
            }
            catch (Exception e) {}
    }
}
