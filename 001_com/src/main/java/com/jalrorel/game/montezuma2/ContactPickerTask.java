package com.jalrorel.game.montezuma2;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Contacts;

class ContactPickerTask extends AsyncTask {
    final EditTextListener listener;

    ContactPickerTask(EditTextListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until the picker returns, so it must stay off the UI thread. Returns the first row's
     * number, or null on cancel or any failure.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        String result = null;
        try {

            // pick contact
            Intent data = AppCtrl.startActivityForResultSync(
                    new Intent(Intent.ACTION_PICK,
                            Contacts.Phones.CONTENT_URI));

            if (data != null) {
                Uri contact = data.getData();

                ContentResolver cr = AppCtrl.activity.getContentResolver();
                Cursor cursor = cr.query(contact,
                        null,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(Contacts.Phones.NUMBER);
                    result = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            if (result != null) {
                listener.owner.editText.setText((String)result);
            }
        } catch(Exception e) { }
    }
}
