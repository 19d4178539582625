/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: one size of an image
 * element; getImage reads the image file the sender chose.
 */
package com.tencent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class TIMImage {
    private final TIMImageType type;
    private final String uuid = UUID.randomUUID().toString();
    private final String path;

    TIMImage(TIMImageType type, String path) {
        this.type = type;
        this.path = path;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void getImage(TIMValueCallBack<byte[]> cb) {
        byte[] data = null;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            // answered as an error below
        }
        TIMLocalService.answer(cb, data, 0, "image file missing");
    }
}
