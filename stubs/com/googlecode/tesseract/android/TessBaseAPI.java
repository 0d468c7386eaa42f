/*
 * Stand-in for tess-two's TessBaseAPI, whose natives are Android-only: it hands the recognition
 * to Debian's `tesseract` command (package tesseract-ocr). The image goes in as a binary PGM on
 * stdin; the text comes from out.txt and the word and line boxes with their confidences from
 * out.tsv. Tesseract 5 ships LSTM data only, so every engine mode runs as --oem 3 (what the data
 * holds); and since Tesseract 5 glues words of a whitelist without a space, a space is added to
 * the whitelist. init() takes tess-two's datapath: the parent of tessdata/.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Pixa;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {

    public static final class PageSegMode {
        public static final int PSM_OSD_ONLY = 0;
        public static final int PSM_AUTO_OSD = 1;
        public static final int PSM_AUTO_ONLY = 2;
        public static final int PSM_AUTO = 3;
        public static final int PSM_SINGLE_COLUMN = 4;
        public static final int PSM_SINGLE_BLOCK_VERT_TEXT = 5;
        public static final int PSM_SINGLE_BLOCK = 6;
        public static final int PSM_SINGLE_LINE = 7;
        public static final int PSM_SINGLE_WORD = 8;
        public static final int PSM_CIRCLE_WORD = 9;
        public static final int PSM_SINGLE_CHAR = 10;
        public static final int PSM_SPARSE_TEXT = 11;
    }

    public File tessdata;
    public String language;
    public int pageSegMode = PageSegMode.PSM_SINGLE_BLOCK;
    public final Map<String, String> variables = new LinkedHashMap<>();
    public Bitmap image;
    public String text;
    public final List<Integer> wordConfidences = new ArrayList<>();
    public final ArrayList<Rect> words = new ArrayList<>();
    public final ArrayList<Rect> lines = new ArrayList<>();

    public boolean init(String datapath, String language, int ocrEngineMode) {
        File dir = new File(datapath, "tessdata");
        if (!new File(dir, language + ".traineddata").isFile()) {
            return false;
        }
        this.tessdata = dir;
        this.language = language;
        return true;
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    /**
     * Always true here, while tess-two returns false for a variable name Tesseract doesn't know;
     * an unknown name shows up only when the command runs.
     */
    public boolean setVariable(String name, String value) {
        variables.put(name, value);
        return true;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        text = null;
    }

    public String getUTF8Text() {
        recognize();
        return text;
    }

    public int meanConfidence() {
        recognize();
        int sum = 0;
        for (int confidence : wordConfidences) {
            sum += confidence;
        }
        return wordConfidences.isEmpty() ? 0 : sum / wordConfidences.size();
    }

    public int[] wordConfidences() {
        recognize();
        int[] result = new int[wordConfidences.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = wordConfidences.get(i);
        }
        return result;
    }

    public Pixa getWords() {
        recognize();
        return new Pixa(words);
    }

    public Pixa getTextlines() {
        recognize();
        return new Pixa(lines);
    }

    public void clear() {
        image = null;
        text = null;
    }

    /**
     * This only clears the image and text, while tess-two's end() releases the native engine so
     * the object can't be used again; this object still recognises after a new setImage.
     */
    public void end() {
        clear();
    }

    public void recognize() {
        if (text != null) {
            return;
        }
        text = "";
        wordConfidences.clear();
        words.clear();
        lines.clear();
        if (image == null || tessdata == null) {
            return;
        }
        File out = null;
        try {
            out = Files.createTempDirectory("tess").toFile();
            List<String> command = new ArrayList<>(List.of("tesseract", "stdin", new File(out, "out").getPath(),
                    "--tessdata-dir", tessdata.getPath(), "-l", language, "--oem", "3",
                    "--psm", String.valueOf(pageSegMode), "-c", "tessedit_create_txt=1", "-c", "tessedit_create_tsv=1"));
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                String value = variable.getValue() == null ? "" : variable.getValue();
                if (variable.getKey().equals("tessedit_char_whitelist") && value.length() > 0 && !value.contains(" ")) {
                    value += " ";
                }
                command.add("-c");
                command.add(variable.getKey() + "=" + value);
            }
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(new File(out, "log"));
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            try (OutputStream stdin = process.getOutputStream()) {
                stdin.write(toPgm(image));
            }
            if (process.waitFor() != 0) {
                return;
            }
            text = new String(Files.readAllBytes(new File(out, "out.txt").toPath()), StandardCharsets.UTF_8);
            for (String row : Files.readAllLines(new File(out, "out.tsv").toPath(), StandardCharsets.UTF_8)) {
                String[] f = row.split("\t");
                if (f.length < 11 || !f[0].matches("\\d+")) {
                    continue;
                }
                int l = Integer.parseInt(f[6]), t = Integer.parseInt(f[7]);
                Rect box = new Rect(l, t, l + Integer.parseInt(f[8]), t + Integer.parseInt(f[9]));
                if (f[0].equals("4")) {
                    lines.add(box);
                } else if (f[0].equals("5") && f.length > 11 && f[11].trim().length() > 0) {
                    words.add(box);
                    wordConfidences.add((int) Float.parseFloat(f[10]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                for (File f : out.listFiles()) {
                    f.delete();
                }
                out.delete();
            }
        }
    }

    /** The bitmap as a binary 8-bit greyscale PGM. */
    public static byte[] toPgm(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] header = ("P5\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII);
        byte[] pgm = new byte[header.length + pixels.length];
        System.arraycopy(header, 0, pgm, 0, header.length);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pgm[header.length + i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        return pgm;
    }
}
