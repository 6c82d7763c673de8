// Stand-in for ML Vision's on-device text recognizer
// (com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer; ML Vision is not served by any
// registry): it hands the bitmap to Tesseract (tess4j, Debian's tesseract-ocr with its English
// data) on a worker thread, and the returned task completes with the text lines Tesseract found,
// with their boxes, in one block (no block when the picture holds no text).
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseVisionTextRecognizer {

    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    /** Tesseract is used from this one thread only. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "text-recognizer");
        thread.setDaemon(true);
        return thread;
    });
    private final Tesseract tesseract = new Tesseract();

    public FirebaseVisionTextRecognizer() {
        tesseract.setDatapath(TESSDATA);
        tesseract.setLanguage("eng");
    }

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.call(worker, () -> read(image.getBitmap()));
    }

    private FirebaseVisionText read(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, height, pixels, 0, width);

        List<FirebaseVisionText.Line> lines = new ArrayList<>();
        for (Word line : tesseract.getWords(Collections.singletonList(picture),
                ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE)) {
            String text = line.getText().trim();
            Rectangle box = line.getBoundingBox();
            if (!text.isEmpty()) {
                lines.add(new FirebaseVisionText.Line(text,
                        new Rect(box.x, box.y, box.x + box.width, box.y + box.height)));
            }
        }
        return new FirebaseVisionText(lines.isEmpty()
                ? Collections.<FirebaseVisionText.TextBlock>emptyList()
                : Collections.singletonList(new FirebaseVisionText.TextBlock(lines)));
    }
}
