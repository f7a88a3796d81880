/*
 * Robolectric tests of the editing path, run in native graphics mode so pixels can be read back. A
 * frame tapped on the main screen leads through PhotoChooseActivity to PortraitActivity. The tests
 * then check the editor's frame overlay, stickers, text, photo dragging and saving. openEditor
 * drives that path with a green 200 x 100 PNG served for a content URI, so the chooser must copy
 * the stream rather than use a file path. The tests share the editor and mainHold fields that
 * openEditor fills.
 */
package com.mivovel.butterflyphotoframes.Activity;

import static com.mivovel.butterflyphotoframes.TestSupport.goOffline;
import static com.mivovel.butterflyphotoframes.TestSupport.render;
import static com.mivovel.butterflyphotoframes.TestSupport.saveFolder;
import static com.mivovel.butterflyphotoframes.TestSupport.startNext;
import static com.mivovel.butterflyphotoframes.TestSupport.waitUntil;
import static com.mivovel.butterflyphotoframes.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.Utility.AppState;
import com.mivovel.butterflyphotoframes.Utility.PhotoSortrView;
import com.mivovel.butterflyphotoframes.Utility.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Pixel checks compare against this colour to tell the picked photo apart from what surrounds
     * it.
     */
    static final int PHOTO_COLOR = Color.rgb(0, 200, 0);

    PortraitActivity editor;
    RelativeLayout mainHold;

    @Before
    public void setUp() {
        goOffline();
    }

    /** Taps the frame at this grid position on the main screen and picks a green photo. */
    void openEditor(int framePosition) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Fragment 0 is the Frames page, because MainActivity's adapter puts FrameFragment at
        // position 0.
        RecyclerView frames = (RecyclerView) main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        // The grid position indexes AppState.frameImagePaths, so 0 is frame1 and 1 is frame16.
        frames.findViewHolderForAdapterPosition(framePosition).itemView.performClick();
        PhotoChooseActivity chooser = startNext(main, PhotoChooseActivity.class);

        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        File photo = writePng(new File(chooser.getCacheDir(), "photo.png"), 200, 100, PHOTO_COLOR);
        // Makes the content resolver return the PNG's bytes when the picked URI is opened.
        shadowOf(chooser.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The chooser finishes after any result, whether or not it opened the editor.
        assertTrue(chooser.isFinishing());

        editor = startNext(chooser, PortraitActivity.class);
        mainHold = (RelativeLayout) editor.findViewById(R.id.main_hold_lay);
    }

    /** The top-left pixel of the shown frame, once the image loader has shown one. */
    int shownFrameColor() {
        ImageView frame = (ImageView) editor.findViewById(R.id.frame);
        // The image loader sets the frame drawable asynchronously, so it can be missing at first.
        waitUntil(() -> frame.getDrawable() != null);
        return ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(0, 0);
    }

    int frameColor(int resId) {
        // Decoding the resource directly gives the expected pixel to compare with what the editor
        // shows.
        return BitmapFactory.decodeResource(editor.getResources(), resId).getPixel(0, 0);
    }

    void click(int id) {
        editor.findViewById(id).performClick();
    }

    @Test
    public void aTappedFrameOpensTheEditorOnThePickedPhotoWithThatFrameInItsShape() throws Exception {
        // Position 1 selects frame16, the second entry of frameImagePaths.
        openEditor(1);
        assertEquals(frameColor(R.drawable.frame16), shownFrameColor());
        assertEquals(1, AppState.orientation);
        // the portrait shape fills the screen above the options bar
        assertEquals(PortraitActivity.screenHeight - PortraitActivity.screenHeight / 8, mainHold.getLayoutParams().height);
        View photo = editor.findViewById(R.id.photoSortrView);
        // Samples the middle of the photo view's width at a height of half the screen width, a
        // point the fitted photo must cover.
        assertEquals(PHOTO_COLOR, render(photo).getPixel(photo.getWidth() / 2, PortraitActivity.screenWidth / 2));
    }

    @Test
    public void aCancelledPickGoesBackToTheFrames() {
        // Without saved state, the chooser sends its pick request from onCreate.
        PhotoChooseActivity chooser = Robolectric.setupActivity(PhotoChooseActivity.class);
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(chooser.isFinishing());
        // A result other than RESULT_OK starts no editor.
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void theFramesButtonTogglesThePickerAndATappedFrameReplacesTheOverlay() throws Exception {
        openEditor(0);
        assertEquals(frameColor(R.drawable.frame1), shownFrameColor());
        // The frame at position 0 gives a square editing area, unlike frame16's portrait shape.
        assertEquals(mainHold.getLayoutParams().width, mainHold.getLayoutParams().height);
        View framesPicker = editor.findViewById(R.id.frames_lay);
        View stickersPicker = editor.findViewById(R.id.stickers_lay);

        // Opening the stickers picker first checks that opening the frames picker hides it, so at
        // most one picker shows.
        click(R.id.add_stickers_lay);
        click(R.id.add_frame_lay);
        assertEquals(View.VISIBLE, framesPicker.getVisibility());
        assertEquals(View.GONE, stickersPicker.getVisibility());
        click(R.id.add_frame_lay);
        assertEquals(View.GONE, framesPicker.getVisibility());

        click(R.id.add_frame_lay);
        // Idling the main looper lets the RecyclerView lay out, so a view holder exists for
        // position 2.
        shadowOf(editor.getMainLooper()).idle();
        RecyclerView frames = (RecyclerView) editor.findViewById(R.id.frames_recycler_view);
        // Position 2 is frame3 in frameImagePaths, and the tap also closes the picker.
        frames.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.GONE, framesPicker.getVisibility());
        int frame3 = frameColor(R.drawable.frame3);
        // Polled because the image loader replaces the drawable asynchronously.
        waitUntil(() -> shownFrameColor() == frame3);
    }

    @Test
    public void aTappedStickerIsAddedAndCanBeSelectedAndDragged() throws Exception {
        openEditor(0);
        // The count before the tap, which is also the index where the new sticker will sit.
        int children = mainHold.getChildCount();
        click(R.id.add_stickers_lay);
        shadowOf(editor.getMainLooper()).idle();
        RecyclerView stickers = (RecyclerView) editor.findViewById(R.id.stickers_recycler_view);
        stickers.findViewHolderForAdapterPosition(4).itemView.performClick();

        assertEquals(View.GONE, editor.findViewById(R.id.stickers_lay).getVisibility());
        assertEquals(children + 1, mainHold.getChildCount());
        StickerView sticker = (StickerView) mainHold.getChildAt(children);

        // Down at 10,10 selects the sticker. The move to 40,30 then shifts it from 0,0 to 30,20.
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(sticker.isSelected());
        touch(sticker, MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(30, sticker.getX(), 0.01);
        assertEquals(20, sticker.getY(), 0.01);
        // what the editor does before it adds or saves anything
        PortraitActivity.hideOverlays();
        assertFalse(sticker.isSelected());
    }

    @Test
    public void textFromTheTextScreenIsAddedAsASticker() throws Exception {
        openEditor(0);
        int children = mainHold.getChildCount();
        // addText returns the child count, so one more child means exactly one sticker was added.
        assertEquals(children + 1, addText("Hello"));
        assertTrue(mainHold.getChildAt(children) instanceof StickerView);
        // empty text adds none
        assertEquals(children + 1, addText(""));
    }

    int addText(String text) {
        click(R.id.add_text_lay);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The editor asks for the text screen with request code 1.
        assertEquals(1, request.requestCode);
        // Built from the editor's own request intent, as the system would start it.
        TextActivity textScreen = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        ((EditText) textScreen.findViewById(R.id.text_input)).setText(text);
        textScreen.findViewById(R.id.done_button).performClick();
        assertTrue(textScreen.isFinishing());
        // Hands the text screen's result code and intent, with the text under "TADA", back to the
        // editor.
        shadowOf(editor).receiveResult(request.intent, shadowOf(textScreen).getResultCode(), shadowOf(textScreen).getResultIntent());
        return mainHold.getChildCount();
    }

    @Test
    public void draggingMovesThePhotoAndTheCentreKeyPutsItBack() throws Exception {
        openEditor(0);
        PhotoSortrView photo = (PhotoSortrView) editor.findViewById(R.id.photoSortrView);
        // Five pixels from the left edge and halfway down, a point inside the fitted photo before
        // any drag.
        int x = 5, y = photo.getHeight() / 2;
        assertEquals(PHOTO_COLOR, render(photo).getPixel(x, y));

        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // A 50-pixel drag to the right moves the photo off that left-edge point.
        touch(photo, MotionEvent.ACTION_MOVE, 150, 100);
        touch(photo, MotionEvent.ACTION_UP, 150, 100);
        assertNotEquals(PHOTO_COLOR, render(photo).getPixel(x, y));

        // The D-pad centre key returns the photo to where it was loaded, so the point shows the
        // photo colour again.
        editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(PHOTO_COLOR, render(photo).getPixel(x, y));
    }

    @Test
    public void doneSavesThePngOfTheEditingAreaAndOpensTheShareScreenWithIt() throws Exception {
        openEditor(0);
        click(R.id.done_lay);

        // The path that AppState.savedImagePath holds after Done must be a PNG directly inside the
        // save folder.
        File saved = new File(AppState.savedImagePath);
        assertEquals(saveFolder().getAbsolutePath(), saved.getParent());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The saved image has the editing area's exact size and shows the photo at its centre.
        assertEquals(mainHold.getWidth(), image.getWidth());
        assertEquals(mainHold.getHeight(), image.getHeight());
        assertEquals(PHOTO_COLOR, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        // The editor finishes, and the next activity started is the share screen.
        assertTrue(editor.isFinishing());
        startNext(editor, ShareActivity.class);
    }

    @Test
    public void aFailedSaveSaysSoAndStaysInTheEditor() throws Exception {
        openEditor(0);
        // a file stands where the save folder should be
        File folder = saveFolder();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // File.delete removes a directory only when it is empty, hence the loop above.
        folder.delete();
        // A plain file under the folder's name makes writing into the folder fail.
        folder.createNewFile();
        // Cleared so that the check below proves the failed save set no path.
        AppState.savedImagePath = null;
        click(R.id.done_lay);
        assertNull(AppState.savedImagePath);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /**
     * Builds a single-pointer event at x,y with no meta state and sends it through
     * dispatchTouchEvent, so the view's onTouchEvent handles it as it would a real touch.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
