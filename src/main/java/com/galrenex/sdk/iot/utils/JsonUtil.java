/*
 * Reads a whole stream into one string and drops line breaks, so "a\nb" becomes "ab"; on a read
 * error the message is logged and the text read so far is returned.
 */
package com.galrenex.sdk.iot.utils;

import com.galrenex.basic.queclog.QLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonUtil {

    public static String convertStraemToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
           QLog.e(e.getMessage());
        } finally {
            // Both closes share one try, so if closing the stream throws, the reader is not
            // closed.
            try {
                inputStream.close();
                reader.close();
            } catch (IOException e) {
               QLog.e(e.getMessage());
            }
        }
        return builder.toString();
    }
}
