import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Resources, named by number at the jar root: "/0" lists the languages, one
 * line each ("code name"); language k's texts are "/" + (k + 1), one text a
 * line, the line number being the text id ("\n" in a line breaks it); images,
 * music and models are "/" + their id.
 */
public final class ImageLoader
{
    private static String[] codes;
    private static String[] names;
    private static String[] texts;

    public static final void load()
    {
        String[] lines = readLines(0);
        codes = new String[lines.length];
        names = new String[lines.length];
        for (int i = 0; i < lines.length; i++)
        {
            // Every line of "/0" needs a space. Without one, indexOf gives -1 and substring
            // throws, which load does not catch.
            int space = lines[i].indexOf(' ');
            codes[i] = lines[i].substring(0, space);
            names[i] = lines[i].substring(space + 1);
        }
        // Setting 2 is the language index; language k reads resource "/" + (k + 1).
        selectLanguage(RecordStorage.getSetting(2));
    }

    public static final void release()
    {
        texts = null;
    }

    // the language names
    public static final String[] getLanguageNames()
    {
        return names;
    }

    // makes language 'index' current
    public static final void selectLanguage(int index)
    {
        // For example, index 0 reads "/1". A resource that fails to read leaves no texts, and
        // loadText then throws for any id.
        texts = readLines(index + 1);
    }

    public static final String loadText(int id)
    {
        // This is only valid after load or selectLanguage and before release, which sets texts to
        // null.
        return texts[id];
    }

    // the language of the phone's locale, -1 where none matches
    public static final int getLocaleLanguage()
    {
        String locale = System.getProperty("microedition.locale");
        // A null locale answers -1. The first code that prefixes the locale wins, so "en" matches
        // "en-GB", and the order of "/0" matters.
        for (int i = 0; locale != null && i < codes.length; i++)
        {
            if (locale.startsWith(codes[i]))
            {
                return i;
            }
        }
        return -1;
    }

    // null for a negative id
    public static final Image loadImage(int id)
    {
        try
        {
            // A resource that is missing or fails to decode also gives null.
            return id < 0 ? null : Image.createImage("/" + id);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static final byte[] loadResource(int id)
    {
        try
        {
            // getResourceAsStream answers null for a missing resource. The read then throws, and
            // the catch turns this into null.
            InputStream in = ImageLoader.class.getResourceAsStream("/" + id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
            {
                out.write(b);
            }
            in.close();
            return out.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static String[] readLines(int id)
    {
        try
        {
            // A null resource makes the String constructor throw, and the catch answers no lines.
            String text = new String(loadResource(id), "UTF-8");
            int count = 0;
            // Only lines ending in '\n' are counted, so a last line without one is dropped.
            for (int i = text.indexOf('\n'); i != -1; i = text.indexOf('\n', i + 1))
            {
                count++;
            }
            String[] lines = new String[count];
            int start = 0;
            for (int i = 0; i < count; i++)
            {
                int end = text.indexOf('\n', start);
                // The two characters backslash and n in the file become a real line break here.
                lines[i] = replace(text.substring(start, end), "\\n", "\n");
                start = end + 1;
            }
            return lines;
        }
        catch (Exception e)
        {
            return new String[0];
        }
    }

    private static String replace(String text, String from, String to)
    {
        int at;
        // The search restarts from the front each time. This ends because the replacement never
        // contains 'from'.
        while ((at = text.indexOf(from)) != -1)
        {
            text = text.substring(0, at) + to + text.substring(at + from.length());
        }
        return text;
    }
}
