/*
 * Stand-in for the head unit's logo device library, which no registry serves. In place of the
 * logo partition, writelogo writes the bytes to the file named by the system property
 * atclogo.file (default logo.bin in the working folder).
 */
package com.autochips.logo;

import java.io.FileOutputStream;
import java.io.IOException;

public class AtcLogo {

    public static void writelogo(byte[] data, int offset, int size) throws IOException {
        FileOutputStream out = new FileOutputStream(System.getProperty("atclogo.file", "logo.bin"));
        try {
            out.write(data, offset, size);
        } finally {
            out.close();
        }
    }
}
