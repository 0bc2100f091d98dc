/*
 * A plain record with public fields; toString() joins six of them with "|".
 */
package com.jalrorel.game.montezuma2;

import android.text.TextUtils;

final class RecordInfo
{
    public int level;
    public String title;
    public String name;
    public String description;
    public String url;
    public int type;
    public long timestamp;
    
    @Override
    public final String toString() {
        // url is not included, and null fields appear as the text "null".
        return TextUtils.join("|", new Object[] { this.type, this.level, this.name, this.title, this.description, this.timestamp });
    }
}
