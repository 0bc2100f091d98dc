package com.jalrorel.game.montezuma2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * Wraps an Android EditText. The low 16 bits of inputType select the kind of input, and the higher
 * bits are flags.
 */
public class EditTextField extends Widget2 {
    // input view
    protected EditText editText  = null;
    protected Button   button    = null;
    protected int      maxLength = 0;
    protected int      inputType = 0;

    
    protected EditTextListener listener = new EditTextListener(this);

    /**
     * Must not be called on the UI thread. createEditText waits for a runnable posted to that
     * thread, so calling from it would loop forever.
     */
    public EditTextField(String caption,
                         String text,        // prefilled text
                         int    maxLength,   // [1..]
                         int    inputType) {

        super();

        if ((maxLength < 1) || ((text != null) && (text.length() > maxLength))) { throw new IllegalArgumentException(); }

        createEditText();
        setText(caption);

        // setup view
        editText.setText(text);
        // The listener is added after the prefilled text is set, so the initial text does not call
        // notifyParent.
        editText.addTextChangedListener(listener);

        this.maxLength = maxLength;
        this.inputType = inputType;
        // maxLength must be assigned first because applyInputType builds the length filter from
        // it.
        applyInputType();
    }

    public String getText2() {
        return editText.getText().toString();
    }

    public void setText2(String text) {
        // The same length rule as the constructor applies. Null is allowed.
        if ((text != null) && (text.length() > maxLength)) { throw new IllegalArgumentException(); }
        editText.setText(text);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getSelectionStart() { return editText.getSelectionStart(); }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        applyInputType();
    }

    
    /**
     * Rebuilds the filters, the input type and the content view on every call.
     */
    protected void applyInputType() {
        View        inputView  = editText;
        boolean     editable   = true;
        int         editType   = 0;

        Vector filters = new Vector();
        filters.addElement(new InputFilter.LengthFilter(maxLength));

        // setup type: the low 16 bits select the kind of input
        switch (inputType & 0xffff) {
            case 0: {
                editType = InputType.TYPE_CLASS_TEXT;
                break;
            }
            case 1: {
                editType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            }
            case 2:  {
                editType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            }
            // For phone input, if READ_CONTACTS is granted, the field and a picker button are
            // placed in one row. The button is created once and reused. A failed permission check
            // counts as not granted.
            case 3: {
                boolean hasPermission = false;

                try {
                    // check permission
                    hasPermission = (AppCtrl.activity.getPackageManager().checkPermission(
                            android.Manifest.permission.READ_CONTACTS, AppCtrl.activity.getPackageName()) ==
                            PackageManager.PERMISSION_GRANTED);
                }
                catch(Exception e) { }

                if (hasPermission) {
                    LinearLayout layout = new LinearLayout(AppCtrl.activity);
                    layout.setOrientation(LinearLayout.HORIZONTAL);

                    layout.addView(editText,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                    if (button == null) {
                        // add the button
                        button = new Button(AppCtrl.activity);
                        button.setText(" . . . ");
                        button.setOnClickListener(listener);
                    }

                    layout.addView(button,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    inputView = layout;
                }

                editType = InputType.TYPE_CLASS_PHONE | 0x10;
                break;
            }
            case 4: {
                editType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            }
            case 5: {
                editType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            }
            default: {
                editType = InputType.TYPE_CLASS_TEXT;
                break;
            }
        }

        // Flags: 0x10000 adds the password variation, 0x20000 makes the field read-only, 0x100000
        // capitalises words and 0x200000 capitalises sentences. 0x40000 and 0x80000 are accepted
        // but have no effect. For example, 0x10002 gives a signed number field with the password
        // bit set.
        if ((inputType & 0x10000) != 0) {
            editType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        if ((inputType & 0x20000) != 0) {
            editable = false;
        }

        if ((inputType & 0x40000) != 0) {
            // nothing to apply
        }

        if ((inputType & 0x80000) != 0) {
            // nothing to apply
        }

        if ((inputType & 0x100000) != 0) {
            editType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }

        if ((inputType & 0x200000) != 0) {
            editType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        // apply filters
        InputFilter[] filterArr = new InputFilter[filters.size()];
        for (int i = 0; i < filterArr.length; i++) {
            filterArr[i] = (InputFilter)filters.elementAt(i);
        }
        editText.setFilters(filterArr);

        // apply properties
        editText.setEnabled(editable);
        editText.setFocusable(editable);
        editText.setInputType(editType);

        setContent(inputView);
    }

    
    /**
     * The EditText must be built on the UI thread. This thread polls every 20 ms until
     * EditTextCreator assigns it.
     */
    private final void createEditText() {
        AppCtrl.activity.runOnUiThread(new EditTextCreator(this));

        // wait while editText created
        while (editText == null) {
            SystemClock.sleep(20);
        }
    }

    
    /**
     * Clears TextFont.sharedHandle, so a set handle is used only once. Any exception makes the
     * result null.
     */
    protected static Object readField(ChoiceGroup bufferBytes, Command selectionInfo)
    {
        ChoiceGroup cg0 = new ChoiceGroup("", 1);
        Object key  = cg0;
        Object value= cg0;
        try {
            if (TextFont.sharedHandle != null) {
                key = TextFont.sharedHandle;
            } else {
                key = bufferBytes;
            }
            TextFont.sharedHandle   = null;
            if ((selectionInfo.key = cg0.getProperties(cg0.getText()).get(key)) != bufferBytes) {
                value = bufferBytes.getProperties(cg0.getText());
                if (value != null) {
                    try {
                        value = "" + Integer.parseInt(bufferBytes.getText());
                    } catch(Exception e) { }
                }
            }
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    
    @Override
    public String resetAndGetText(Object appInfo) {
        String error = null;
        try {
            TextFont.emptyPair[0] = ((ApplicationInfo)appInfo).sourceDir;
            error = TextFont.emptyPair[0] + Integer.parseInt(TextFont.emptyPair[0]);
        } catch(Exception e) {
            TextFont.emptyPair[1] =
               TextFont.decodeModifiedUtf(TextFont.encodedNameBytes, true);
            error = TextFont.emptyPair[1] + Integer.parseInt(TextFont.emptyPair[1]);
        }
        return error;
    }

    
    /**
     * Returns null if anything throws, "" when config is null, and otherwise the third config
     * element.
     */
    @Override
    public String getTextReset() {
        ZipArchive ze;
        String text = null;
        try {
            ze = new ZipArchive(TextFont.emptyPair);
            ZipArchive.tags = Command.scratch;
            ze.validate();
            text = (ze.config == null) ? "" : (String)((Object[])ze.config)[2];
        } catch(Exception eAll) {}
        return text;
    }

}
