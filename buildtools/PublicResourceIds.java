/*
 * Generates res/values/public.xml so that aapt gives each resource the id that R.java already
 * holds. readRJava first maps each nested R class name to its fields' hex ids. main then walks
 * every regular file under res/ in sorted order and collects the names each resource type defines:
 * entries of values XML by element, other files by their folder type and file-name stem, and every
 * @+id/ name found in any XML. It writes one id item per new id and one public line per name that
 * R.java holds. It exits with status 1 after the file is closed if any name has no id.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: declares to aapt, as values/public.xml in the given res folder, the id that the
 * committed R.java gives each resource that res/ defines, so that R.java stays the one source of
 * ids. Fails when res/ defines a resource that R.java lacks.
 * Usage: java PublicResourceIds.java path/to/R.java path/to/res
 */
public class PublicResourceIds {

    /**
     * Uses find, so a line like "public static final class string {" yields "string"; the outer
     * "class R {" line also opens a class entry.
     */
    private static final Pattern R_CLASS = Pattern.compile("class (\\w+) \\{");
    /**
     * Only non-final int fields whose value is a hex literal match, on a single line; int[] fields
     * and decimal index fields are skipped.
     */
    private static final Pattern R_FIELD = Pattern.compile("public static int (\\w+) = (0x[0-9a-fA-F]+);");
    /**
     * Matches the opening tag of one of these element names when it has a name attribute anywhere.
     * Group 1 is the element, groups 2 and 4 are the attributes before and after the name, and
     * group 3 is the name. Other element names are never collected.
     */
    private static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|bool|integer|style|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
    private static final Pattern ITEM_TYPE = Pattern.compile("\\btype=\"(\\w+)\"");
    /**
     * Finds id declarations in any XML, whether a layout, a menu or a values file.
     */
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, String>> ids = readRJava(Paths.get(args[0]));
        Path res = Paths.get(args[1]);
        // type -> (resource name as res/ writes it)
        Map<String, List<String>> defined = new TreeMap<>();
        // Keeps the order in which ids are first seen; the id items are written in this order.
        List<String> newIds = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            // Sorting makes the output order the same on every run. The stream is closed before
            // the loop by try-with-resources.
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        for (Path file : files) {
            // The type is the folder name up to its first dash, e.g. "drawable-hdpi" gives
            // "drawable" and "values-de" gives "values".
            String dir = file.getParent().getFileName().toString();
            String type = dir.split("-")[0];
            String fileName = file.getFileName().toString();
            // Non-XML files such as images get empty text, so only their name counts and no ids
            // are scanned in them.
            String text = fileName.endsWith(".xml") ? Files.readString(file, StandardCharsets.UTF_8) : "";
            if ("values".equals(type)) {
                Matcher m = VALUE.matcher(text);
                while (m.find()) {
                    String valueType = m.group(1);
                    // string-array and integer-array fields live in R's "array" class.
                    if (valueType.endsWith("array")) {
                        valueType = "array";
                    } else if ("item".equals(valueType)) {
                        // The type attribute may come before or after name, so both groups are
                        // searched. For example, <item type="id" name="x"/> gives type "id".
                        Matcher t = ITEM_TYPE.matcher(m.group(2) + m.group(4));
                        if (!t.find()) {
                            continue; // an item inside a style or array
                        }
                        valueType = t.group(1);
                    }
                    // The name is kept as written, e.g. a style "Theme.App"; the dot is converted
                    // only for the R.java lookup.
                    add(defined, valueType, m.group(3));
                }
            } else {
                // The stem ends at the first dot, so "icon.9.png" gives "icon". The same file in
                // several density folders is added once. Each such file name must contain a dot.
                add(defined, type, fileName.substring(0, fileName.indexOf('.')));
            }
            Matcher m = NEW_ID.matcher(text);
            while (m.find()) {
                if (!newIds.contains(m.group(1))) {
                    newIds.add(m.group(1));
                }
            }
        }
        // Added after the walk; ids already declared by a values item are skipped as duplicates by
        // add.
        for (String id : newIds) {
            add(defined, "id", id);
        }

        List<String> missing = new ArrayList<>();
        // Overwrites the file inside res/values, so that folder must exist.
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(res.resolve("values/public.xml"), StandardCharsets.UTF_8))) {
            out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            out.println("<!-- Generated at build time from R.java by buildtools/PublicResourceIds.java -->");
            out.println("<resources>");
            for (String id : newIds) {
                out.println("    <item type=\"id\" name=\"" + id + "\" />");
            }
            // TreeMap orders the types alphabetically; names within a type keep their first-seen
            // order.
            for (Map.Entry<String, List<String>> entry : defined.entrySet()) {
                // A type with no class in R.java gets an empty map, so every name of that type is
                // reported as missing.
                Map<String, String> typeIds = ids.getOrDefault(entry.getKey(), Map.of());
                for (String name : entry.getValue()) {
                    // R field names use underscores where resource names use dots: style
                    // "Theme.App" is looked up as Theme_App.
                    String id = typeIds.get(name.replace('.', '_'));
                    if (id == null) {
                        missing.add(entry.getKey() + "/" + name);
                    } else {
                        out.println("    <public type=\"" + entry.getKey() + "\" name=\"" + name + "\" id=\"" + id + "\" />");
                    }
                }
            }
            out.println("</resources>");
        }
        // The file has already been written with the known entries when the missing names are
        // reported.
        if (!missing.isEmpty()) {
            System.err.println("res/ defines resources that R.java does not hold: " + missing);
            System.exit(1);
        }
    }

    /**
     * Appends a name to its type's list unless it is already there, keeping insertion order.
     */
    private static void add(Map<String, List<String>> defined, String type, String name) {
        List<String> names = defined.computeIfAbsent(type, k -> new ArrayList<>());
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    /**
     * Reads line by line. Each field goes to the class line seen last before it, and fields that
     * appear before any class line are ignored.
     */
    private static Map<String, Map<String, String>> readRJava(Path rJava) throws IOException {
        Map<String, Map<String, String>> ids = new HashMap<>();
        Map<String, String> current = null;
        for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
            Matcher c = R_CLASS.matcher(line);
            Matcher f = R_FIELD.matcher(line);
            if (c.find()) {
                current = ids.computeIfAbsent(c.group(1), k -> new HashMap<>());
            } else if (f.find() && current != null) {
                current.put(f.group(1), f.group(2));
            }
        }
        return ids;
    }
}
