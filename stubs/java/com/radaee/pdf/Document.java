/*
 * Plain stand-in for the Radaee PDF renderer (com.radaee, commercial, not served by any registry):
 * only the members that the app calls.
 */
package com.radaee.pdf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Document {
    private String path;

    /** Opens the file: 0 when it is a readable PDF, -1 when it can't be read, -3 when it isn't a PDF. */
    public int Open(String path, String password) {
        byte[] head = new byte[5];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) != head.length || !new String(head, "US-ASCII").equals("%PDF-")) {
                return -3;
            }
        } catch (IOException e) {
            return -1;
        }
        this.path = path;
        return 0;
    }

    public boolean is_opened() {
        return path != null;
    }
}
