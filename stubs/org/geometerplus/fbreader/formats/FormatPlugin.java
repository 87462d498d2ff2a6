// Stand-in for the FBReader engine's format plugin, reading EPUB: META-INF/container.xml gives the OPF, whose
// spine gives the chapter files (XHTML, their text split into paragraphs at block tags) and whose NCX (EPUB 2)
// or nav document (EPUB 3) gives the table of contents, each entry pointing at the paragraph its target starts.
package org.geometerplus.fbreader.formats;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads every book as EPUB into plain text paragraphs, split at block tags, with each spine
 * chapter marking a section start and a table of contents taken from the NCX or else the nav
 * document. The engine's FormatPlugin is abstract instead, with a subclass per format, and its
 * text model keeps styles, images and hyperlinks, which this stub drops.
 */
public class FormatPlugin {
    /**
     * Any tag outside these sets, such as em, a or img, adds only its text to the current
     * paragraph, so its style, link target or picture is lost.
     */
    private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList(
            "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "blockquote", "pre", "tr", "td", "th", "dt", "dd",
            "section", "article", "header", "footer", "aside", "figcaption", "caption", "br", "hr", "body"));
    private static final Set<String> SKIPPED = new HashSet<String>(Arrays.asList("head", "script", "style"));
    private static final String[][] ENTITIES = {
            {"nbsp", "\u00a0"}, {"ensp", "\u2002"}, {"emsp", "\u2003"}, {"thinsp", "\u2009"}, {"mdash", "\u2014"},
            {"ndash", "\u2013"}, {"hellip", "\u2026"}, {"lsquo", "\u2018"}, {"rsquo", "\u2019"}, {"ldquo", "\u201c"},
            {"rdquo", "\u201d"}, {"middot", "\u00b7"}, {"copy", "\u00a9"}, {"reg", "\u00ae"}, {"laquo", "\u00ab"},
            {"raquo", "\u00bb"}, {"times", "\u00d7"}, {"bull", "\u2022"}};

    private static final class Item {
        final String Href;
        final String MediaType;
        final String Properties;

        Item(String href, String mediaType, String properties) {
            Href = href;
            MediaType = mediaType;
            Properties = properties;
        }
    }

    private final class Reader {
        final ZipFile Zip;
        final List<String> Paragraphs = new ArrayList<String>();
        final BitSet SectionStarts = new BitSet();
        /** Chapter file path, and "path#id" for an anchor, to the paragraph it starts. */
        final Map<String, Integer> Targets = new HashMap<String, Integer>();

        Reader(ZipFile zip) {
            Zip = zip;
        }
    }

    public void readModel(BookModel model) throws BookReadingException {
        try (ZipFile zip = new ZipFile(model.Book.getPath())) {
            final Reader reader = new Reader(zip);
            final String opfPath = attribute(zip, "META-INF/container.xml", "rootfile", "full-path");
            if (opfPath == null) {
                throw new BookReadingException("no OPF in " + model.Book.getPath());
            }
            final Map<String, Item> manifest = new HashMap<String, Item>();
            final List<String> spine = new ArrayList<String>();
            final String[] tocIdAndTitle = new String[2];
            readOpf(zip, opfPath, manifest, spine, tocIdAndTitle);
            if (tocIdAndTitle[1] != null && tocIdAndTitle[1].trim().length() > 0) {
                model.Book.setTitle(tocIdAndTitle[1].trim());
            }
            for (String idref : spine) {
                final Item item = manifest.get(idref);
                if (item != null) {
                    readChapter(reader, resolve(opfPath, item.Href));
                }
            }
            model.setTextModel(new ZLTextModel(reader.Paragraphs, reader.SectionStarts));

            Item ncx = tocIdAndTitle[0] != null ? manifest.get(tocIdAndTitle[0]) : null;
            Item nav = null;
            for (Item item : manifest.values()) {
                if (ncx == null && "application/x-dtbncx+xml".equals(item.MediaType)) {
                    ncx = item;
                }
                if (item.Properties != null && Arrays.asList(item.Properties.split("\\s+")).contains("nav")) {
                    nav = item;
                }
            }
            if (ncx != null) {
                readNcx(reader, model, resolve(opfPath, ncx.Href));
            } else if (nav != null) {
                readNav(reader, model, resolve(opfPath, nav.Href));
            }
        } catch (IOException | XmlPullParserException e) {
            throw new BookReadingException(String.valueOf(e.getMessage()), e);
        }
    }

    private static XmlPullParser parser(ZipFile zip, String path, InputStream[] stream) throws IOException, XmlPullParserException {
        final ZipEntry entry = zip.getEntry(path);
        if (entry == null) {
            throw new IOException("no entry " + path);
        }
        final XmlPullParser parser = Xml.newPullParser();
        // The DOCTYPE is skipped (so the HTML entities below can be defined), never fetched.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        try {
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (XmlPullParserException e) {
            // a strict parser reads well-formed files all the same
        }
        stream[0] = zip.getInputStream(entry);
        parser.setInput(stream[0], null);
        for (String[] entity : ENTITIES) {
            parser.defineEntityReplacementText(entity[0], entity[1]);
        }
        return parser;
    }

    private static String local(String name) {
        return name == null ? "" : name.substring(name.indexOf(':') + 1).toLowerCase();
    }

    private static String attr(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            if (local(parser.getAttributeName(i)).equals(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private static String attribute(ZipFile zip, String path, String tag, String name) throws IOException, XmlPullParserException {
        final InputStream[] stream = new InputStream[1];
        try {
            final XmlPullParser parser = parser(zip, path, stream);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && local(parser.getName()).equals(tag)) {
                    return attr(parser, name);
                }
            }
            return null;
        } finally {
            if (stream[0] != null) {
                stream[0].close();
            }
        }
    }

    private static void readOpf(ZipFile zip, String path, Map<String, Item> manifest, List<String> spine,
                                String[] tocIdAndTitle) throws IOException, XmlPullParserException {
        final InputStream[] stream = new InputStream[1];
        try {
            final XmlPullParser parser = parser(zip, path, stream);
            boolean inTitle = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    final String tag = local(parser.getName());
                    if ("item".equals(tag)) {
                        manifest.put(attr(parser, "id"), new Item(attr(parser, "href"), attr(parser, "media-type"), attr(parser, "properties")));
                    } else if ("itemref".equals(tag)) {
                        spine.add(attr(parser, "idref"));
                    } else if ("spine".equals(tag)) {
                        tocIdAndTitle[0] = attr(parser, "toc");
                    } else if ("title".equals(tag) && tocIdAndTitle[1] == null) {
                        inTitle = true;
                    }
                } else if (event == XmlPullParser.TEXT && inTitle) {
                    tocIdAndTitle[1] = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    inTitle = false;
                }
            }
        } finally {
            if (stream[0] != null) {
                stream[0].close();
            }
        }
    }

    /** Resolves href against the folder of the file base, dropping "." and ".." steps. */
    private static String resolve(String base, String href) {
        String decoded = href;
        try {
            decoded = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // keep href as written
        }
        final List<String> parts = new ArrayList<String>();
        final int slash = base.lastIndexOf('/');
        final String joined = decoded.startsWith("/") ? decoded.substring(1)
                : (slash >= 0 ? base.substring(0, slash + 1) : "") + decoded;
        for (String part : joined.split("/")) {
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !".".equals(part)) {
                parts.add(part);
            }
        }
        final StringBuilder path = new StringBuilder();
        for (String part : parts) {
            path.append(path.length() > 0 ? "/" : "").append(part);
        }
        return path.toString();
    }

    private static void flush(Reader reader, StringBuilder text) {
        final String paragraph = text.toString().replaceAll("[\\s\u00a0]+", " ").trim();
        if (paragraph.length() > 0) {
            reader.Paragraphs.add(paragraph);
        }
        text.setLength(0);
    }

    /** A chapter that can't be read or parsed keeps the paragraphs read before the fault. */
    private void readChapter(Reader reader, String path) {
        final int start = reader.Paragraphs.size();
        reader.SectionStarts.set(start);
        reader.Targets.put(path, start);
        final StringBuilder text = new StringBuilder();
        final InputStream[] stream = new InputStream[1];
        try {
            final XmlPullParser parser = parser(reader.Zip, path, stream);
            int skipped = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    final String tag = local(parser.getName());
                    if (SKIPPED.contains(tag)) {
                        ++skipped;
                    } else if (BLOCKS.contains(tag)) {
                        flush(reader, text);
                    }
                    final String id = attr(parser, "id");
                    if (id != null) {
                        reader.Targets.put(path + "#" + id, reader.Paragraphs.size());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    final String tag = local(parser.getName());
                    if (SKIPPED.contains(tag)) {
                        --skipped;
                    } else if (BLOCKS.contains(tag)) {
                        flush(reader, text);
                    }
                } else if (event == XmlPullParser.TEXT && skipped == 0) {
                    text.append(parser.getText());
                }
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            // the rest of this chapter (or a missing one) is lost
        } finally {
            try {
                if (stream[0] != null) {
                    stream[0].close();
                }
            } catch (IOException e) {
                // nothing more is read from it
            }
        }
        flush(reader, text);
    }

    private static int target(Reader reader, String path) {
        Integer index = reader.Targets.get(path);
        if (index == null) {
            final int hash = path.indexOf('#');
            index = hash >= 0 ? reader.Targets.get(path.substring(0, hash)) : null;
        }
        return index != null ? Math.min(index, Math.max(0, reader.Paragraphs.size() - 1)) : 0;
    }

    /** NCX: navMap / navPoint (navLabel / text, content src), nested. */
    private void readNcx(Reader reader, BookModel model, String path) throws IOException, XmlPullParserException {
        final InputStream[] stream = new InputStream[1];
        try {
            final XmlPullParser parser = parser(reader.Zip, path, stream);
            final List<TOCTree> parents = new ArrayList<TOCTree>();
            final List<StringBuilder> labels = new ArrayList<StringBuilder>();
            boolean inText = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    final String tag = local(parser.getName());
                    if ("navpoint".equals(tag)) {
                        parents.add(null);
                        labels.add(new StringBuilder());
                    } else if ("text".equals(tag) && !labels.isEmpty()) {
                        inText = true;
                    } else if ("content".equals(tag) && !parents.isEmpty() && parents.get(parents.size() - 1) == null) {
                        TOCTree parent = model.TOCTree;
                        for (int i = parents.size() - 2; i >= 0; --i) {
                            if (parents.get(i) != null) {
                                parent = parents.get(i);
                                break;
                            }
                        }
                        parents.set(parents.size() - 1, model.addTOCEntry(parent,
                                labels.get(labels.size() - 1).toString().trim(), target(reader, resolve(path, String.valueOf(attr(parser, "src"))))));
                    }
                } else if (event == XmlPullParser.TEXT && inText) {
                    labels.get(labels.size() - 1).append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    final String tag = local(parser.getName());
                    if ("text".equals(tag)) {
                        inText = false;
                    } else if ("navpoint".equals(tag) && !parents.isEmpty()) {
                        parents.remove(parents.size() - 1);
                        labels.remove(labels.size() - 1);
                    }
                }
            }
        } finally {
            if (stream[0] != null) {
                stream[0].close();
            }
        }
    }

    /** EPUB 3 nav document: the nav whose epub:type is "toc", its ol / li / a (href) tree. */
    private void readNav(Reader reader, BookModel model, String path) throws IOException, XmlPullParserException {
        final InputStream[] stream = new InputStream[1];
        try {
            final XmlPullParser parser = parser(reader.Zip, path, stream);
            int navDepth = 0;
            final List<TOCTree> items = new ArrayList<TOCTree>();
            String href = null;
            StringBuilder label = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    final String tag = local(parser.getName());
                    if ("nav".equals(tag)) {
                        navDepth = navDepth > 0 ? navDepth + 1 : ("toc".equals(attr(parser, "type")) ? 1 : 0);
                    } else if (navDepth > 0 && "li".equals(tag)) {
                        items.add(null);
                    } else if (navDepth > 0 && "a".equals(tag) && !items.isEmpty()) {
                        href = attr(parser, "href");
                        label = new StringBuilder();
                    }
                } else if (event == XmlPullParser.TEXT && label != null) {
                    label.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    final String tag = local(parser.getName());
                    if ("nav".equals(tag) && navDepth > 0) {
                        --navDepth;
                    } else if (navDepth > 0 && "li".equals(tag) && !items.isEmpty()) {
                        items.remove(items.size() - 1);
                    } else if ("a".equals(tag) && label != null) {
                        TOCTree parent = model.TOCTree;
                        for (int i = items.size() - 2; i >= 0; --i) {
                            if (items.get(i) != null) {
                                parent = items.get(i);
                                break;
                            }
                        }
                        items.set(items.size() - 1, model.addTOCEntry(parent, label.toString().trim(),
                                target(reader, resolve(path, href != null ? href : ""))));
                        label = null;
                    }
                }
            }
        } finally {
            if (stream[0] != null) {
                stream[0].close();
            }
        }
    }
}
