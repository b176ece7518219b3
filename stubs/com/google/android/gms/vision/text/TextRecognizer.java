// Stand-in for Google Play services' TextRecognizer (com.google.android.gms.vision.text) in this
// build. Instead of the on-device recognizer it runs Debian's tesseract-ocr on the frame's bitmap
// (written to a temp PNG) and builds one TextBlock per tesseract block from its TSV output.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextRecognizer {

    private final boolean operational;

    private TextRecognizer(boolean operational) {
        this.operational = operational;
    }

    /** Whether tesseract could be run (checked once, when the recognizer was built). */
    public boolean isOperational() {
        return operational;
    }

    /** Recognizes the text in the frame's bitmap: one TextBlock per block, keyed 0..n-1 in tesseract's order. */
    public SparseArray<TextBlock> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) {
            throw new IllegalArgumentException("The frame has no bitmap");
        }
        File png = null;
        File err = null;
        try {
            png = File.createTempFile("textrecognizer", ".png");
            err = File.createTempFile("textrecognizer", ".err");
            OutputStream out = new FileOutputStream(png);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new RuntimeException("Could not write the bitmap as PNG");
                }
            } finally {
                out.close();
            }
            // Recognition here needs a tesseract program on the PATH, and any failure to run it
            // becomes a RuntimeException; Play services' detect uses its own on-device recognizer
            // instead.
            ProcessBuilder pb = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout", "tsv");
            pb.redirectError(err);
            Process process = pb.start();
            String tsv = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            int exit = process.waitFor();
            if (exit != 0) {
                String message = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim();
                throw new RuntimeException("tesseract exited with " + exit + ": " + message);
            }
            List<TextBlock> blocks = parseTsv(tsv);
            SparseArray<TextBlock> result = new SparseArray<TextBlock>();
            for (int i = 0; i < blocks.size(); i++) {
                result.put(i, blocks.get(i));
            }
            return result;
        } catch (IOException e) {
            throw new RuntimeException("Could not run tesseract", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted while waiting for tesseract", e);
        } finally {
            if (png != null) {
                png.delete();
            }
            if (err != null) {
                err.delete();
            }
        }
    }

    /**
     * Turns tesseract's TSV output into blocks, in tesseract's order. Level 2 rows give a block's
     * box; level 5 rows are words, grouped into lines by (par_num, line_num) within their block.
     */
    static List<TextBlock> parseTsv(String tsv) {
        Map<Integer, Rect> boxes = new LinkedHashMap<Integer, Rect>();
        Map<Integer, Map<String, StringBuilder>> blockLines = new LinkedHashMap<Integer, Map<String, StringBuilder>>();
        String[] rows = tsv.split("\r?\n");
        for (int r = 1; r < rows.length; r++) {
            String[] cols = rows[r].split("\t", -1);
            if (cols.length < 12) {
                continue;
            }
            int level = Integer.parseInt(cols[0].trim());
            int block = Integer.parseInt(cols[2].trim());
            if (level == 2) {
                int left = Integer.parseInt(cols[6].trim());
                int top = Integer.parseInt(cols[7].trim());
                int width = Integer.parseInt(cols[8].trim());
                int height = Integer.parseInt(cols[9].trim());
                boxes.put(block, new Rect(left, top, left + width, top + height));
            } else if (level == 5) {
                String word = cols[11].trim();
                if (word.isEmpty()) {
                    continue;
                }
                Map<String, StringBuilder> lines = blockLines.get(block);
                if (lines == null) {
                    lines = new LinkedHashMap<String, StringBuilder>();
                    blockLines.put(block, lines);
                }
                String lineKey = cols[3].trim() + ":" + cols[4].trim();
                StringBuilder line = lines.get(lineKey);
                if (line == null) {
                    lines.put(lineKey, new StringBuilder(word));
                } else {
                    line.append(' ').append(word);
                }
            }
        }
        List<TextBlock> blocks = new ArrayList<TextBlock>();
        for (Map.Entry<Integer, Map<String, StringBuilder>> entry : blockLines.entrySet()) {
            StringBuilder value = new StringBuilder();
            for (StringBuilder line : entry.getValue().values()) {
                if (value.length() > 0) {
                    value.append('\n');
                }
                value.append(line);
            }
            Rect box = boxes.get(entry.getKey());
            blocks.add(new TextBlock(value.toString(), box != null ? box : new Rect()));
        }
        return blocks;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static boolean tesseractRuns() {
        try {
            ProcessBuilder pb = new ProcessBuilder("tesseract", "--version");
            pb.redirectErrorStream(true);
            Process process = pb.start();
            readAll(process.getInputStream());
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static class Builder {

        /**
         * The context is ignored, and build() sets isOperational only from whether tesseract
         * --version exits with 0, where Play services' recognizer reports whether its native text
         * library is available.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer(tesseractRuns());
        }
    }
}
