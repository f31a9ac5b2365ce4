/*
 * Stand-in for the renamed ML Kit text block (ML Kit is not served): the text of one block.
 */
package textscan;

public class ScannedText {
    private final String text;

    ScannedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
