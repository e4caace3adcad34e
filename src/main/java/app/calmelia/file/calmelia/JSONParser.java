package app.calmelia.file.calmelia;

/**
 * Kept by the screens as their jParser field; replies are parsed with org.json where they are read.
 */
public class JSONParser {
}
