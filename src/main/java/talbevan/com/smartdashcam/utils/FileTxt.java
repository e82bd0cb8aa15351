package talbevan.com.smartdashcam.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FileTxt {

    /**
     * Reads a SubRip file: each cue is an index line, a timing line and text lines, with a blank
     * line between cues. Returns one entry per cue, its text lines joined by two spaces, or null
     * when the file does not exist or can't be read.
     */
    public static ArrayList<String> parse_SRT(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        ArrayList<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            StringBuilder text = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.contains("-->")) {
                    text = new StringBuilder();
                } else if (line.isEmpty()) {
                    if (text != null) list.add(text.toString());
                    text = null;
                } else if (text != null) {
                    if (text.length() > 0) text.append("  ");
                    text.append(line);
                }
            }
            if (text != null) list.add(text.toString());
        } catch (IOException e) {
            return null;
        }
        return list;
    }
}
