/*
 * The caller's stream is closed in every case, even when the file cannot be opened. Any
 * IOException yields false, and the target may then be left empty or partly written.
 */
package com.galrenex.basic.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a stream to a file, replacing its content.
 */
public class QuecFileIOUtil {

    public static boolean writeFileFromIS(File file, InputStream is) {
        try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
