// Stand-in for the app's back-end servers (reader.example, api.example, publisher.example,
// library.example): generates the files they serve (placeholder PNGs, EPUBs, silent MP3s, the APK).
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    /** A flat-coloured PNG with a label (ASCII, so no font is needed); the colour follows the label. */
    static byte[] png(int w, int h, String label) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int c = label.hashCode();
        g.setColor(new Color(0x80 | (c & 0x7f), 0x80 | ((c >> 8) & 0x7f), 0x80 | ((c >> 16) & 0x7f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        int size = Math.max(8, Math.min(h * 2 / 3, (w - 12) * 10 / (7 * Math.max(1, label.length()))));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        g.drawString(label, 6, (h + size * 7 / 10) / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Silent MPEG-1 Layer III frames (32 kbit/s, 32 kHz, mono; 144 bytes = 36 ms each) for the given seconds. */
    static byte[] mp3(int seconds) {
        int frames = Math.max(1, seconds * 1000 / 36);
        byte[] b = new byte[frames * 144];
        for (int f = 0; f < frames; f++) {
            b[f * 144] = (byte) 0xFF;
            b[f * 144 + 1] = (byte) 0xFB;
            b[f * 144 + 2] = (byte) 0x18;
            b[f * 144 + 3] = (byte) 0xC0;
        }
        return b;
    }

    /** An EPUB 2 zip: mimetype (stored first), container.xml, OPF, NCX and one XHTML file per chapter. */
    static byte[] epub(String id, String title, String author, List<Map<String, Object>> chapters) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mt = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mt.length);
            CRC32 crc = new CRC32();
            crc.update(mt);
            m.setCrc(crc.getValue());
            zip.putNextEntry(m);
            zip.write(mt);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
                    + "</container>\n");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            for (int k = 0; k < chapters.size(); k++) {
                Map<String, Object> ch = chapters.get(k);
                String file = "chapter" + (k + 1) + ".xhtml";
                String name = esc(String.valueOf(ch.get("name")));
                manifest.append("<item id=\"c").append(k + 1).append("\" href=\"").append(file)
                        .append("\" media-type=\"application/xhtml+xml\"/>\n");
                spine.append("<itemref idref=\"c").append(k + 1).append("\"/>\n");
                nav.append("<navPoint id=\"n").append(k + 1).append("\" playOrder=\"").append(k + 1).append("\"><navLabel><text>")
                        .append(name).append("</text></navLabel><content src=\"").append(file).append("\"/></navPoint>\n");
                StringBuilder body = new StringBuilder();
                for (Object a : (List<?>) ch.get("articles")) {
                    Map<?, ?> art = (Map<?, ?>) a;
                    body.append("<h2>").append(esc(String.valueOf(art.get("name")))).append("</h2>\n<p>")
                            .append(esc(String.valueOf(art.get("text")))).append("</p>\n");
                }
                put(zip, "OEBPS/" + file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + name + "</title></head>\n<body><h1>"
                        + name + "</h1>\n" + body + "</body></html>\n");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + esc(title) + "</dc:title><dc:creator>"
                    + esc(author) + "</dc:creator><dc:language>zh</dc:language><dc:identifier id=\"bookid\">issue-" + id
                    + "</dc:identifier></metadata>\n<manifest>\n<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
                    + manifest + "</manifest>\n<spine toc=\"ncx\">\n" + spine + "</spine>\n</package>\n");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n<head><meta name=\"dtb:uid\" content=\"issue-"
                    + id + "\"/></head>\n<docTitle><text>" + esc(title) + "</text></docTitle>\n<navMap>\n" + nav + "</navMap>\n</ncx>\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The upgrade package: a zip holding a manifest naming the version (downloaded, never installed). */
    static byte[] apk(int version, String versionName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "AndroidManifest.xml", "<manifest package=\"cn.com.teldadex.dz\" android:versionCode=\"" + version
                    + "\" android:versionName=\"" + versionName + "\" xmlns:android=\"http://schemas.android.com/apk/res/android\"/>\n");
            put(zip, "assets/release.txt", "version " + version + " (" + versionName + ")\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
