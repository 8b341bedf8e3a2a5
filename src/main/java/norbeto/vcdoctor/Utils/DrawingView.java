/*
 * Custom view that records touches into a single Path and draws it as a round-capped black stroke.
 * Each press starts a new sub-path, and moves and lifts extend it and set the shared draw_status
 * flag. Clear empties both the path and the flag. createFile renders the view onto a white bitmap
 * and writes it as a PNG in app-private storage. It stores that file's path in the sign_filepath
 * preference, or an empty string if the write fails.
 */
package norbeto.vcdoctor.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signature pad of the sign-up screens. Touching it draws; draw_status tells the screen that
 * something was drawn, and createFile saves the drawing as a PNG whose path goes to the
 * sign_filepath preference.
 */
public class DrawingView extends View {

    /**
     * Static, so one flag is shared by every DrawingView. It is set by the first move or lift
     * after a press and cleared only by Clear.
     */
    public static boolean draw_status = false;

    private final Path path = new Path();
    private final Paint paint = new Paint();

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A tap with no movement still sets the flag, because the lift adds a line back to the
        // pressed point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                draw_status = true;
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the drawing unchanged.
                return false;
        }
        // Redraws at once, so each segment shows while the finger is still moving.
        invalidate();
        return true;
    }

    public void Clear() {
        path.reset();
        draw_status = false;
        invalidate();
    }

    public void createFile(Activity activity) {
        // Clamped to at least 1x1 because createBitmap throws for a zero size, which the view has
        // before it is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White comes first because the view draws only the stroke; without it the PNG would be
        // transparent around the signature.
        canvas.drawColor(Color.WHITE);
        draw(canvas);

        // A timestamped name, so each save makes a new file in the app's private files directory.
        File file = new File(activity.getFilesDir(), "sign_" + System.currentTimeMillis() + ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // compress reports failure by returning false rather than throwing, so the false
                // is turned into an exception to reach the cleanup below.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Could not write " + file.getAbsolutePath());
                }
            }
            User_settings user_settings = new User_settings();
            user_settings.savePreferences(user_settings.sign_filepath, file.getAbsolutePath(), activity);
        } catch (Exception e) {
            e.printStackTrace();
            // The path preference is emptied, so the caller does not go on with an older signature.
            file.delete();
            User_settings user_settings = new User_settings();
            user_settings.savePreferences(user_settings.sign_filepath, "", activity);
        }
    }
}
