package com.telbevio.sdk;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Uploads an avatar picture (the reply carries its id, i), or makes an uploaded one the user's.
 */
public final class AvatarRequest extends Request2 {
    public AvatarRequest(final Bitmap picture) {
        super(GenericResponse.class);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        put("img", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
    }

    public AvatarRequest(final int avatarId) {
        super(GenericResponse.class);
        put("i", avatarId);
    }
}
