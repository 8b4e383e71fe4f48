// Build step (run by antrun with Java's single-file launcher): moves a library compiled against the old Android support
// library onto androidx, as the Android build's Jetifier would. uCrop 2.2.0, the newest served, extends
// android.support.v7.app.AppCompatActivity; the app has only androidx.
// Usage: java tools/Jetify.java IN.jar OUT.jar. Every class name in every class file's constant pool (names, descriptors,
// signatures) is renamed by the table below; other entries are copied as they are.

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Jetify {
    /** support name (a package ending in "/", or a class) → androidx name */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v7/app/ActionBar", "androidx/appcompat/app/ActionBar"},
        {"android/support/v7/app/AppCompatActivity", "androidx/appcompat/app/AppCompatActivity"},
        {"android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar"},
    };

    public static void main(String[] args) throws IOException {
        int renamed = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    byte[] moved = rewrite(data);
                    if (!java.util.Arrays.equals(moved, data)) renamed++;
                    data = moved;
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
        System.out.println("[jetify] " + args[0] + ": " + renamed + " classes moved to androidx");
    }

    static String rename(String s) {
        if (!s.contains("android/support/")) return s;
        for (String[] m : MAP) {
            String from = Pattern.quote(m[0]) + (m[0].endsWith("/") ? "" : "(?![A-Za-z0-9_])");
            s = s.replaceAll(from, Matcher.quoteReplacement(m[1]));
        }
        if (s.contains("android/support/")) throw new IllegalStateException("no androidx name for: " + s);
        return s;
    }

    /** Copies a class file, renaming in its CONSTANT_Utf8 entries; nothing else in it points into the pool by offset. */
    static byte[] rewrite(byte[] cls) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(cls));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(cls.length + 256);
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());           // magic
        out.writeInt(in.readInt());           // minor, major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: out.writeUTF(rename(in.readUTF())); break;
                case 3: case 4: copy(in, out, 4); break;
                case 5: case 6: copy(in, out, 8); i++; break;
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break;
                case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                case 15: copy(in, out, 3); break;
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        copy(in, out, in.available());
        return buf.toByteArray();
    }

    static void copy(InputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        new DataInputStream(in).readFully(b);
        out.write(b);
    }
}
